/*
 * Helpers for TextView and TextInputLayout: parsing a view's text as HTML with images and list
 * tags, routing URL taps to a callback, and switching an input field between a normal and an error
 * look. setErrorState(false) and showErrorIfNotEmpty both end in setNormalStyle, and both looks
 * build their stroke colors with createColorStateList, which maps focused to one color and every
 * other state to a second.
 */
package app.ui.ext

import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat
import app.attachments.ColorScheme
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.presentation.common.widget.GlideImageGetter
import com.melvinia.beacon.internal.presentation.extensions.HtmlListTagHandler
import com.melvinia.beacon.ui.R

private fun createColorStateList(focusedColor: Int, defaultColor: Int): ColorStateList {
    // A ColorStateList takes the first state set that matches; the empty set matches any state, so
    // it must come last to act as the default.
    val states = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf()
    )

    val colors = intArrayOf(
        focusedColor,
        defaultColor
    )

    return ColorStateList(states, colors)
}

internal fun TextView.renderHtml() {
    // Null or empty text is left untouched.
    if (!text.isNullOrEmpty()) {
        val imageGetter = GlideImageGetter(this)
        // List tags are rewritten to custom tags before parsing only on API 24 and up; older
        // versions parse the raw string.
        val htmlString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlListTagHandler.replaceHtmlListTagsWithCustomListTags(text.toString())
        } else {
            text.toString()
        }

        LinkifyCompat.addLinks(this, Linkify.ALL)
        text = HtmlCompat.fromHtml(
            htmlString,
            HtmlCompat.FROM_HTML_MODE_LEGACY,
            imageGetter,
            HtmlListTagHandler()
        )
    }
}

internal fun TextView.setUrlClickListener(onUrlClick: ((String) -> Unit)?) {
    val text: CharSequence = text

    with(SpannableStringBuilder.valueOf(text)) {

        // Each URLSpan is swapped for a ClickableSpan over the same start and end that hands its
        // URL to onUrlClick; with a null callback the links do nothing when tapped.
        getSpans(0, length, URLSpan::class.java)
            .forEach { span ->
                setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        onUrlClick
                            ?.invoke(span.url)
                    }
                }, getSpanStart(span), getSpanEnd(span), Spannable.SPAN_MARK_MARK)

                removeSpan(span)
            }

        this@setUrlClickListener.text = this
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        movementMethod = LinkMovementMethod.getInstance()
    }
}

@Suppress("DEPRECATION")
internal fun TextInputLayout.showErrorIfNotEmpty(
    textValue: Editable,
    colors: ColorScheme
) {
    // A non-empty value puts the field back to its normal style, with no end icon since no custom
    // drawable is passed.
    if (textValue.isNotEmpty()) {
        setErrorState(false, colors)
    }
}

@Suppress("DEPRECATION")
internal fun TextInputLayout.setNormalStyle(
    colors: ColorScheme,
    @DrawableRes customNormalDrawableRes: Int? = null
) {
    // A null resource removes the end icon; otherwise the given drawable becomes a custom end
    // icon.
    if (customNormalDrawableRes == null) {
        endIconMode = TextInputLayout.END_ICON_NONE
    } else {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        endIconDrawable = context.getDrawable(customNormalDrawableRes)
    }

    boxBackgroundColor = ContextCompat.getColor(context, R.color.hs_beacon_transparent)
    // The stroke uses the scheme's primary color when focused and the not-focused color otherwise.
    setBoxStrokeColorStateList(createColorStateList(
        colors.primaryColor,
        ContextCompat.getColor(context, R.color.hs_beacon_input_field_activation_not_focused)
    ))

    val normalHintTextColor =
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.hs_beacon_default_hint_text))
    hintTextColor = normalHintTextColor
    setEndIconTintList(normalHintTextColor)
}

@Suppress("DEPRECATION")
internal fun TextInputLayout.setErrorState(
    isError: Boolean,
    colors: ColorScheme,
    @DrawableRes customNormalDrawableRes: Int? = null
) {
    // The error look uses fixed error colors and icon and ignores colors; false hands colors and
    // the custom drawable to setNormalStyle.
    if (isError) {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        endIconDrawable = context.getDrawable(R.drawable.hs_beacon_ic_text_input_error)
        boxBackgroundColor = ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_bg)
        boxStrokeColor = ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation)

        val errorColorStateList = createColorStateList(
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation),
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation_not_focused)
        )

        setBoxStrokeColorStateList(errorColorStateList)
        hintTextColor = errorColorStateList
        setEndIconTintList(ColorStateList.valueOf(
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation)
        ))
    } else {
        setNormalStyle(colors, customNormalDrawableRes)
    }
}
