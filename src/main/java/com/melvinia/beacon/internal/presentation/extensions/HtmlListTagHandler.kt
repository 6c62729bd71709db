package com.melvinia.beacon.internal.presentation.extensions

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Renders list items, which the framework parser would run together, as bulleted lines.
 */
class HtmlListTagHandler : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (tag == LIST_ITEM) output.append(if (opening) "\n• " else "")
    }

    companion object {
        private const val LIST_ITEM = "hs_li"

        fun replaceHtmlListTagsWithCustomListTags(html: String) = html.replace("<li", "<$LIST_ITEM").replace("</li>", "</$LIST_ITEM>")
    }
}
