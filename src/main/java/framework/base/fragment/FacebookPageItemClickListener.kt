/*
 * Handles a click on a feed item, given its position and the list size. It turns the item into a
 * JSON string with Gson and opens PhotoViewDetailsActivity, passing that string, the size, the
 * position and the FACEBOOK image type as extras.
 */
package framework.base.fragment

import android.content.Intent

import com.google.gson.Gson

import framework.base.PhotoViewDetailsActivity
import framework.base.rest.FacebookModel

class FacebookPageItemClickListener(private val fragment : FacebookFragment) : Function3<FacebookModel.FacebookItem, Int, Int, Unit>
{

    override fun invoke(facebookItem : FacebookModel.FacebookItem, position : Int, size : Int)
    {
        val str = Gson().toJson(facebookItem)

        fragment.startActivity(
            Intent(fragment.context, PhotoViewDetailsActivity::class.java).putExtra("data", str).putExtra("size", size)
                .putExtra("position", position).putExtra("type", ImageFragment.FACEBOOK)
        )
    }
}
