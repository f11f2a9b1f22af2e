package framework.helper

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Simple Parser for Pseudo MarkDown
 *
 * The idea is not to parse and entire 'Markdown' file but instead to add simple styling options
 * to an existing string to allow the use of \#h1 Headers\#, \_\_Italic\_\_, \*\*Bold\*\*, and
 * \[Linked\]\(https:\/\/link.example\) words.
 *
 * NOTE: These MarkDown codes are governed by a regEX expression - to use similar features for
 * a new tag you must extend the regEX expression.
 */
object PseudoMarkDown {

    /** Headline color as hex string, used by the headline replacement */
    private var mHeadlineColor: String? = null

    /**
     * Parses a multiline text with Mark Down variables
     * converts it to colors and adds click links
     *
     * @param: text
     *      the string to parse and apply Mark Down
     * @param: textView
     *      the TextView to apply the style to
     * @param: headlineColor
     *      the color value (int) to use for the headline tag
     * @param: context
     *      the application, activity, or Fragment Context
     * @return: textView
     *      return textView (already applied to param)
     */
    fun styleTextView(text: String, textView: TextView, headlineColor: Int,
                      context: Context): TextView {

        // Save the Color
        mHeadlineColor = String.format("#%06X", 0xFFFFFF and headlineColor)

        // Setup SpannableStringBuilder
        textView.setText("")
        val spanBuilder = SpannableStringBuilder()

        // HEADLINE - Replace Tags with HTML equivalents
        var workingText = replaceMdWithH1Tags(SpannableStringBuilder.valueOf(text), "\\#(.+?)\\#")

        // URLS - Replace Tags with HTML equivalents
        workingText = replaceMdWithURLTags(workingText, "\\[(?<text>[^\\]]*)\\]\\((?<link>[^\\)]*)\\)")

        // ITALICS - Replace Tags with HTML equivalents
        workingText = replaceMdWithItalicTags(workingText, "\\_{2}(.+?)\\_{2}")

        // BOLD - Replace Tags with HTML equivalents
        workingText = replaceMdWithBoldTags(workingText, "\\*{2}(.+?)\\*{2}")

        /**
         * CRITICAL STEP - MUST be placed *after* tags but *before* html parse
         * or newline breaks (\n) will never be applied!
         */
        var html_text = workingText.toString()
        // A blank line after a headline is dropped because the h1 block already breaks the line;
        // keeping it would add two extra <br /> tags below every headline.
        html_text = html_text.replace("</h1>\n\n", "</h1>")
        // Both the two-character escape sequence and real newlines become <br />, since
        // Html.fromHtml collapses plain newlines into spaces.
        html_text = html_text.replace("\\n", "<br />").replace("\n", "<br />")

        // Parse into HTML LINKS
        val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY gives the same block spacing as the older single-argument
            // overload used below API 24.
            Html.fromHtml(html_text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html_text)
        }

        // Copy URLSpan from Html to Spannable
        val htmlLinks = ArrayList<HtmlLink>()
        // The <a href> spans made by Html.fromHtml are saved with their offsets here, because
        // Linkify.addLinks removes the URLSpans already on the text before it adds its own.
        val htmlLinksSpans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        for (ii in htmlLinksSpans.indices) {
            val span = htmlLinksSpans[ii]
            val spanStart = spanned.getSpanStart(span)
            val spanEnd = spanned.getSpanEnd(span)
            val link = HtmlLink(span, spanStart, spanEnd)
            htmlLinks.add(link)
        }
        // The copy is mutable, so Linkify and the span loops below can change it without touching
        // the parsed Spanned.
        val spannableTmp = SpannableString(spanned)

        // Copy with Text with linkify
        Linkify.addLinks(spannableTmp, Linkify.WEB_URLS)

        // Copy link
        for (link in htmlLinks) {
            // Each saved link is put back at its original range, so a [text](link) whose text is
            // not itself a URL stays clickable after Linkify.
            val url = link.urlSpan.url
            spannableTmp.setSpan(URLSpan(url), link.spanStart, link.spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        textView.isClickable = true
        textView.movementMethod = LinkMovementMethod.getInstance()

        // Take the NEW Spanable Use it replace URLs for Click
        val urlSpanArray = spannableTmp.getSpans(0, workingText.length, URLSpan::class.java)
        // Each URLSpan is replaced by a LinkSpan over the same range, so a tap goes through
        // LinkSpan with the given context instead of through the default URLSpan.
        for (urlSpan in urlSpanArray) {
            val url = urlSpan.url
            spannableTmp.setSpan(
                    LinkSpan(url, context),
                    spannableTmp.getSpanStart(urlSpan),
                    spannableTmp.getSpanEnd(urlSpan),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableTmp.removeSpan(urlSpan)
        }
        // The TextView gets the text after the URLSpans are swapped for LinkSpans, because with a
        // movement method set it keeps its own copy of the text.
        textView.setText(spannableTmp)

        // The same TextView that came in is returned, so calls can be chained.
        return textView
    }

    /**
     * HEADLINE
     * replace markdown #h1# h1 tags
     *
     * @param: textWorking
     *      the gradually being modified string
     * @param: regexString
     *      the regular expression for parsing headline
     * @return
     *      the textWorking string modified with HTML tags `<h1>Headline</h1>`
     */
    private fun replaceMdWithH1Tags(textWorking: Spanned, regexString: String):
            SpannableStringBuilder {

        val h1TagSb = StringBuffer()
        val finalBuilderH1 = SpannableStringBuilder()
        // DOTALL lets a headline run across line breaks; the lazy .+? ends it at the next '#'.
        val patternTags = Pattern.compile(regexString, Pattern.DOTALL)
        val matcherTags = patternTags.matcher(textWorking)

        while (matcherTags.find()) {
            h1TagSb.setLength(0)
            var tagsToMarkup = matcherTags.group()

            // Find opening and closing tags and replace with
            tagsToMarkup = tagsToMarkup.replaceFirst("\\#".toRegex(),
                    "<h1><font color=\"" + mHeadlineColor + "\">")
            // The closing '#', with or without a space before it, is turned into </h1>.
            tagsToMarkup = tagsToMarkup.replace(Regex(" ?#$"), "</h1>")
            // appendReplacement copies the text between the last match and this one, followed by
            // the markup, into the buffer; the buffer is then appended and cleared on each pass.
            // The markup is quoted, so a '$' or '\' in it is kept as it is.
            matcherTags.appendReplacement(h1TagSb, Matcher.quoteReplacement(tagsToMarkup))
            finalBuilderH1.append(h1TagSb.toString())
        }

        // Final Append and return string
        h1TagSb.setLength(0)
        // appendTail adds whatever follows the last match. With no matches at all this is the
        // whole input, so the text comes back unchanged.
        matcherTags.appendTail(h1TagSb)
        finalBuilderH1.append(h1TagSb.toString())
        return finalBuilderH1
    }

    /**
     * URL LINK
     * replace [text] (link) with HTML a-hrefs
     *
     * @param: textWorking
     *      the gradually being modified string
     * @param: regexString
     *      the regular expression for parsing Link tags
     * @return
     *      the textWorking string modified with HTML `<a href></a>`
     */
    private fun replaceMdWithURLTags(textWorking: Spanned, regexString: String):
            SpannableStringBuilder {
        val urlTagSb = StringBuffer()
        val finalBuilderUrl = SpannableStringBuilder()
        val regexPatternURL = Pattern.compile(regexString)
        val regexMatcherURL = regexPatternURL.matcher(textWorking)
        while (regexMatcherURL.find()) {
            // Group 1 is the link text and group 2 is the URL, numbered by their order in the
            // named-group pattern.
            val textValue = regexMatcherURL.toMatchResult().group(1)
            val link = regexMatcherURL.toMatchResult().group(2)
            urlTagSb.setLength(0)
            val tagsToMarkup = "<a href=\"$link\">$textValue</a>"
            // Quoted, so '$' or '\' in a URL or link text are not read as group references or
            // escapes by appendReplacement.
            regexMatcherURL.appendReplacement(urlTagSb, Matcher.quoteReplacement(tagsToMarkup))
            finalBuilderUrl.append(urlTagSb.toString())
        }

        // Final Append
        urlTagSb.setLength(0)
        regexMatcherURL.appendTail(urlTagSb)
        finalBuilderUrl.append(urlTagSb.toString())
        return finalBuilderUrl
    }

    /**
     * BOLD TAGS
     * replace markdown **bold** `<b>b-positions</b>`
     *
     * @param: textWorking
     *      the gradually being modified string
     * @param: regexString
     *      the regular expression for parsing Bold tags
     * @return
     *      the textWorking string modified with HTML bold `<b></b>`
     */
    private fun replaceMdWithBoldTags(textWorking: Spanned, regexString: String):
            SpannableStringBuilder {
        val boldTagSb = StringBuffer()
        val finalBuilderBold = SpannableStringBuilder()
        val regexPatternBold = Pattern.compile(regexString)
        val regexMatcherBold = regexPatternBold.matcher(textWorking)
        while (regexMatcherBold.find()) {
            boldTagSb.setLength(0)
            var tagsToMarkup = regexMatcherBold.group()
            // Only the first "**" becomes <b>; the later "**" becomes </b>. The lazy match keeps
            // one bold pair in each match.
            tagsToMarkup = tagsToMarkup.replaceFirst("\\*{2}".toRegex(), "<b>")
            tagsToMarkup = tagsToMarkup.replace("**", "</b>")
            // Quoted, so '$' or '\' inside the bold text are not read as group references or
            // escapes by appendReplacement.
            regexMatcherBold.appendReplacement(boldTagSb, Matcher.quoteReplacement(tagsToMarkup))
            finalBuilderBold.append(boldTagSb.toString())
        }

        // Final Append
        boldTagSb.setLength(0)
        regexMatcherBold.appendTail(boldTagSb)
        finalBuilderBold.append(boldTagSb.toString())
        return finalBuilderBold
    }

    /**
     * ITALIC TAGS
     * replace markdown __italic__ `<i>i-positions</i>`
     *
     * @param: textWorking
     *      the gradually being modified string
     * @param: regexString
     *      the regular expression for parsing Italic tags
     * @return
     *      the textWorking string modified with HTML italic `<i></i>`
     */
    private fun replaceMdWithItalicTags(textWorking: Spanned, regexString: String):
            SpannableStringBuilder {
        val italicTagSb = StringBuffer()
        val finalBuilderItalic = SpannableStringBuilder()
        val regexPatternItalic = Pattern.compile(regexString)
        val regexMatcherItalic = regexPatternItalic.matcher(textWorking)
        while (regexMatcherItalic.find()) {
            italicTagSb.setLength(0)
            var tagsToMarkup = regexMatcherItalic.group()
            // Only the first "__" becomes <i>; the later "__" becomes </i>. Italic runs before
            // bold, so each pass sees the tags the one before it inserted.
            tagsToMarkup = tagsToMarkup.replaceFirst("\\_{2}".toRegex(), "<i>")
            tagsToMarkup = tagsToMarkup.replace("__", "</i>")
            regexMatcherItalic.appendReplacement(italicTagSb, Matcher.quoteReplacement(tagsToMarkup))
            finalBuilderItalic.append(italicTagSb.toString())
        }

        // Final Append
        italicTagSb.setLength(0)
        regexMatcherItalic.appendTail(italicTagSb)
        finalBuilderItalic.append(italicTagSb.toString())
        return finalBuilderItalic
    }
}
