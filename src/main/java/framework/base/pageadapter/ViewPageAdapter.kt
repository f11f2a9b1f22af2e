/*
 * Builds one pager page per RemoteContentItem and picks the fragment class from the item's
 * contentType, so page count, page titles and page contents all come from the same list by
 * position. getItem compares the upper-cased type against a fixed series of names, and the first
 * match decides the fragment. When no name matches, it falls back to a PDF or web fragment based
 * on the item's URL. The payload and url given to the constructor reach only the
 * text-with-header-image fragment.
 */
package framework.base.pageadapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import framework.base.fragment.FacebookFragment
import framework.base.fragment.ImageScrollFragment
import framework.base.fragment.InstagramFragment
import framework.base.fragment.NotificationFragment
import framework.base.fragment.OTTCFragment
import framework.base.fragment.PdfViewFragment
import framework.base.fragment.RssFragment
import framework.base.fragment.TableFragment
import framework.base.fragment.TextFragmentDeprecated
import framework.base.fragment.TwitterFragment
import framework.base.fragment.WebViewFragment
import framework.base.rest.Model

class ViewPageAdapter(fragmentManager: FragmentManager, content: List<Model.RemoteContentItem>, payload: String, url : String) : FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Position i in getItem, getCount and getPageTitle always indexes this list, which is set once
     * in init.
     */
    private val content : List<Model.RemoteContentItem>
    /**
     * Passed on only in the TEXTWITHHEADERIMAGE branch, together with url below.
     */
    private val payload: String
    private val url: String

    /**
     * FragmentStatePagerAdapter calls this when a page's fragment must be created. Because it can
     * call it again for a position whose fragment was destroyed, every branch builds a new
     * instance rather than reusing one.
     */
    override fun getItem(i: Int): Fragment {

//        check which fragment to use
        val bundle = Bundle()
        var fragment: Fragment
        // Both sides of each comparison are upper-cased, so "rssconnector" and "RSSCONNECTOR" both
        // match "RssConnector".
        val typeString = content.get(i).contentType.toUpperCase()
        if(typeString == "WebViewWithHeaderImage".toUpperCase()){
            // The match is case-insensitive and looks anywhere in the URL, so ".../Guide.PDF" and
            // a query like "?f=a.pdf" both choose the PDF viewer.
            fragment = if(content.get(i).url.contains(".pdf", ignoreCase = true)){
                PdfViewFragment.newInstance(content.get(i))
            }else{
                WebViewFragment.newInstance(content.get(i))
            }
        }else{
            if(typeString == "RssConnector".toUpperCase()){
                fragment = RssFragment.newInstance(content.get(i))
            }else{
                if(typeString == "TwitterConnector".toUpperCase()){
                    fragment = TwitterFragment.newInstance(content.get(i))
                }else{
                    if(typeString == "FacebookConnector".toUpperCase()){
                        fragment = FacebookFragment.newInstance(content.get(i))
                    }else{
                        if(typeString == "TableWithHeaderImage".toUpperCase()){
                            fragment = TableFragment.newInstance(content.get(i))
                        }else{
                            // The literal is already upper case, so any casing of
                            // TextWithHeaderImage matches.
                            if(typeString == "TEXTWITHHEADERIMAGE".toUpperCase()){
                                // The fragment must read the keys "data", "payload" and "url"
                                // under these same names. putSerializable requires
                                // RemoteContentItem to be Serializable.
                                bundle.putSerializable("data", content.get(i))
                                bundle.putString("payload", payload)
                                bundle.putString("url", url)
                                fragment = TextFragmentDeprecated.newInstance(bundle)
                            }else{
                                if(typeString == "InstagramConnector".toUpperCase()){
                                    fragment = InstagramFragment.newInstance(content.get(i))
                                }else{
                                    if(typeString == "ImageVerticalScroll".toUpperCase()){
                                        fragment = ImageScrollFragment.newInstance(content.get(i))
                                    }else{
                                        if(typeString == "OTTConnector".toUpperCase()){
                                            fragment = OTTCFragment.newInstance(content.get(i))
                                        }else{
                                            if(typeString == "PushNotificationsList".toUpperCase()){
                                                // This is the only fragment that gets no item data.
                                                fragment = NotificationFragment.newInstance()
                                            }else{

//                                        fallback
                                                if(content.get(i).url.contains(".pdf", ignoreCase = true)){
                                                    // Any unrecognised type, for example "Video", ends
                                                    // up here. Unlike the branch above, only the URL
                                                    // string is passed, not the whole item.
                                                    fragment = PdfViewFragment.newInstance(content.get(i).url)
                                                }else{
//                                            always default to WebViewFragment
                                                    fragment = WebViewFragment.newInstance(content.get(i).url)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return fragment
    }

    /**
     * An empty list gives a pager with no pages.
     */
    override fun getCount(): Int {
        return content.size
    }
    override fun getPageTitle(position: Int): CharSequence? {
        // Shown as the tab or page title for that position.
        return content.get(position).label
    }

    init {
        this.content = content
        this.payload = payload
        this.url = url
    }

}
