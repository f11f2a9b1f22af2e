/*
 * Shows the scanned QR codes, stored as JSON in the default shared preferences, as a themed
 * vertical list with an optional header image scaled to the view's width. onViewCreated does the
 * work in order: it sets up the header image, copies theme colors into an Attributes object, loads
 * the list, then wires a ListAdapter whose click handler opens DetailActivity. The host activity
 * must implement FragmentInteractionListener; it is held from onAttach to onDetach and receives
 * NEXT or CANCEL through onButtonPressed.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.ListAdapter
import framework.base.constant.App
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.model.QRCodeData
import framework.helper.Attributes
import framework.helper.cleanPackageName

import kotlinx.android.synthetic.main.fragment_table.*

/**
 * Lists the QR codes that have been scanned
 */
class QRScanListFragment : Fragment(), View.OnClickListener {
    // Colors handed to the ListAdapter; only assigned in onViewCreated, so reading it before then
    // throws.
    private lateinit var mAttributes: Attributes
    private var mListener: FragmentInteractionListener? = null
    private var mMap: Map<String, Any>? = null

    // Matches the clicked view's id against the approve and decline buttons, mapping them to
    // Constant.NEXT and Constant.CANCEL; any other view is ignored.
    override fun onClick(view: View?) {
        val id = view!!.id
        if (id == this.view!!.findViewById<Button>(R.id.buttonApprove).id) {
            onButtonPressed(Constant.NEXT)
        } else if (id == this.view!!.findViewById<Button>(R.id.buttonDecline).id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getIdentifier returns 0 when the app has no drawable named header_qrscans, and then the
        // header image view is left untouched.
        val resId = resources.getIdentifier("header_qrscans", "drawable", context!!.packageName)
        if (resId != 0) {
            imageViewTableHead.visibility = View.VISIBLE
            val img = ResourcesCompat.getDrawable(resources, resId, null)
            // Posted so it runs after layout, when the view's width is known; the height keeps the
            // drawable's aspect ratio, e.g. a 400x100 drawable in a 1080 px wide view gets 1080 *
            // 100 / 400 = 270 px.
            imageViewTableHead.post {
                val width = imageViewTableHead.width
                val height = img!!.intrinsicHeight.toFloat() / img.intrinsicWidth * width
                val lp = ConstraintLayout.LayoutParams(width, height.toInt())
                imageViewTableHead.layoutParams = lp
                imageViewTableHead.setImageDrawable(img)
            }
        }

        // get colors from theme
        val theme =  ConfigChain(context!!).load(ConfigChain.APPTHEME)
        // Each lookup calls reset() first and then descends from COMPONENTS through CONTENTHUB,
        // and LIST or SECTIONHEADER where needed, to one color key.
        val headlineColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getColor(AppTheme.HEADLINECOLOR)
        val subtitleColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getColor(AppTheme.SUBTITLECOLOR)
        val backgroundColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR)
        val textColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        val indicatorColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.INDICATORCOLOR)
        var sectionBackgroundColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getMap(AppTheme.SECTIONHEADER).getColor(AppTheme.BACKGROUNDCOLOR)
        if (sectionBackgroundColor == -1) {
            // no section header background in the theme, fall back to the text color
            sectionBackgroundColor = textColor
        }
        val sectionTextColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getMap(AppTheme.SECTIONHEADER).getColor(AppTheme.TEXTCOLOR)

        // set colors from theme
        mAttributes = Attributes()
        // Section headers take the section background and text colors, while the indicator color
        // comes from CONTENTHUB rather than LIST.
        mAttributes.indicatorColor = indicatorColor
        mAttributes.backgroundColor = sectionBackgroundColor
        mAttributes.sectionColor = sectionTextColor

        // When the headline color equals the background, headline text would not be visible, so
        // titles and body text both use the plain text color instead.
        if (backgroundColor == headlineColor) {
            mAttributes.titleColor = textColor
            mAttributes.textColor = textColor
        } else {
            mAttributes.titleColor = headlineColor
            mAttributes.textColor = subtitleColor
        }

        val recycler = recyclerViewTable

        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // retrieve data
        var qrCodeList = QRCodeData.QRCodeList(ArrayList())
        // An absent or empty "qr_note" entry keeps the empty list; otherwise Gson replaces it with
        // the stored QRCodeList.
        val qrNoteJson = PreferenceManager.getDefaultSharedPreferences(context).getString("qr_note", "")
        if (qrNoteJson.isNotEmpty()) {
            qrCodeList = Gson().fromJson(qrNoteJson, QRCodeData.QRCodeList::class.java)
        }
        // The info text is only made visible for an empty list; otherwise it keeps the visibility
        // set by the layout.
        if (qrCodeList.items.isEmpty()) {
            textViewInfo.visibility = View.VISIBLE
            textViewInfo.text = "Noch keine QR-Codes gescannt.\n\nScannen Sie ganz einfach unsere Produkte mit Ihrem Smartphone ein und Sie erfahren weitere Details über die Produktwelt von Musterfirma. Ihre persöhnlichen Highlights können Sie hier in der Übersicht abspeichern."
        }

        // add adapter
        val adapter = ListAdapter(R.layout.item_list, mAttributes, qrCodeList.items) { item, _ ->
            val pkg = context!!.packageName
            // When the cleaned package name equals App.LG_CONVENTION, the entry's raw scanResult
            // opens in a WebViewFragment; for any other package, NoteFragment opens with the whole
            // entry passed as "qrEntry" and an empty "data".
            val convention = cleanPackageName(pkg) == App.LG_CONVENTION
            if (convention) {
                startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("data", item.scanResult)
                        .putExtra("fragment", WebViewFragment::class.java))
            } else {
                context!!.startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("data", "")
                        .putExtra("qrEntry", item)
                        .putExtra("fragment", NoteFragment::class.java))
            }
        }
        recycler.adapter = adapter
    }

    // Forwards the action together with this fragment's class so the host can tell which screen
    // sent it; it does nothing while no listener is attached.
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    // Fails fast with a RuntimeException if the host activity does not implement
    // FragmentInteractionListener.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that onButtonPressed becomes a no-op after detaching.
        mListener = null
    }

    companion object {
        /**
         * Creates the fragment with no arguments bundle; all data is read from preferences when
         * the view is built.
         */
        fun newInstance(): QRScanListFragment {
            return QRScanListFragment()
        }
    }
}
