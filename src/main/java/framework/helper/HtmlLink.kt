package framework.helper

import android.text.style.URLSpan

/** A link span of parsed HTML with the range of text it covers. */
class HtmlLink(val urlSpan: URLSpan, val spanStart: Int, val spanEnd: Int)
