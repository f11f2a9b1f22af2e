/*
 * Checks how TableAdapter chooses a view type for each remote list item, and how binding shows
 * indicators, hides empty parts, applies theming and sets the image ratio. Each adapter gets
 * default Attributes and a click callback that does nothing. Holders are created and bound by hand
 * against a plain FrameLayout, so no RecyclerView lays anything out.
 */
package framework.base.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.PicassoProvider
import framework.base.R
import framework.base.rest.Model
import framework.helper.Attributes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TableAdapterTest {

    /**
     * Rows 0 to 2 exercise the view type rules. Rows 3 to 5 exercise the indicators: a chat row
     * with a badge setting, a phone row with a detail button, and a row with an indicator setting
     * but no tap action.
     */
    private val items = listOf(
        Model.RemoteContentItemListItem(headline = "Kontakt", image = "a.png", imageSize = "600,200", style = "sectionheadline"),
        Model.RemoteContentItemListItem(image = "a.png", imageSize = "600,200"),
        Model.RemoteContentItemListItem(image = "a.png"),
        Model.RemoteContentItemListItem(headline = "Chats", tapAction = "ChatList", disclosureIcon = "BadgeNewChatMessagesOrDisclosureIndicatorTrue"),
        Model.RemoteContentItemListItem(headline = "Anrufen", tapAction = "PhoneCall", disclosureIcon = "DetailButton"),
        Model.RemoteContentItemListItem(headline = "Hinweis", disclosureIcon = "DisclosureIndicator")
    )
    private val adapter = TableAdapter(items, Attributes()) { _, _ -> }

    @Test
    fun rowKindsFollowStyleAndContent() {
        // a section headline wins; an image alone needs its size, else it is a text row
        val section = adapter.getItemViewType(0)
        val imageOnly = adapter.getItemViewType(1)
        val text = adapter.getItemViewType(2)
        // Item 2 has an image but no imageSize, and it shares the text type with the three
        // headline rows.
        assertEquals(listOf(section, imageOnly, text, text, text, text), items.indices.map { adapter.getItemViewType(it) })
        // The three types must differ, otherwise the list check above could pass with a single
        // type.
        assertEquals(3, setOf(section, imageOnly, text).size)
    }

    @Test
    fun indicatorShowsOnlyForRowsWithAnAction() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        fun bind(position: Int): View {
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            return holder.itemView
        }
        // Returns the visibility of the arrow indicator and of the unread-message badge, in that
        // order.
        fun shown(row: View) = listOf(R.id.imageViewOpenIndicator, R.id.textViewChatNewMessageIndicator).map { row.findViewById<View>(it).visibility == View.VISIBLE }

        assertEquals(listOf(false, true), shown(bind(3)))   // the unread badge instead of the arrow
        assertEquals(listOf(true, false), shown(bind(4)))
        assertEquals(listOf(false, false), shown(bind(5)))  // no action, no indicator
        // A row with neither sub text nor an image hides both views instead of leaving empty
        // space.
        assertEquals(View.GONE, bind(5).findViewById<TextView>(R.id.textViewTableSub).visibility)
        assertEquals(View.GONE, bind(5).findViewById<ImageView>(R.id.imageViewTable).visibility)
    }

    @Test
    fun aThemingEntryOrImageSizeThatCannotBeReadKeepsTheDefault() {
        // Image rows load through Picasso, which needs its provider registered before binding.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "framework.base.com.squareup.picasso")
        val rows = listOf(
            Model.RemoteContentItemListItem(headline = "Kontakt", style = "SectionHeadline", theming = "TextColor:#FF0000;Alignment;"),
            Model.RemoteContentItemListItem(image = "a.png", imageSize = "400, 300"),
            Model.RemoteContentItemListItem(image = "a.png", imageSize = "400"))
        val table = TableAdapter(rows, Attributes()) { _, _ -> }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        fun bind(position: Int) = table.createViewHolder(parent, table.getItemViewType(position)).also { table.bindViewHolder(it, position) }.itemView
        fun ratio(row: View) = (row.findViewById<ImageView>(R.id.imageViewTableSingle).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio

        // The readable TextColor entry still applies: #FF0000 becomes the opaque color 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), bind(0).findViewById<TextView>(R.id.textViewTableHeadlineSection).currentTextColor)
        // A size of 400, 300 gives 300 / 400 = 0.75, so the ratio is 1:0.75; the space after the
        // comma is accepted.
        assertEquals("1:0.75", ratio(bind(1)))
        // A size with only one number cannot be read, and the ratio stays at 1:0.4.
        assertEquals("1:0.4", ratio(bind(2)))
    }
}
