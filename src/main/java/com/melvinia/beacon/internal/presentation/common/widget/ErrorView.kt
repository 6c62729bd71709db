/*
 * Shows an error message above a single button, and both come from an ErrorType. Each call to
 * setErrorType replaces the text, the label and the click listener set before it.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A message with the one action that gets past it.
 */
class ErrorView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * If no label is given, the button reads "Try again".
     */
    class ErrorAction(val label: String = "Try again", val onClick: () -> Unit)

    /**
     * Each type pairs its text with its action; ArticleDetailError is the only subtype.
     */
    sealed class ErrorType(val message: String, val action: ErrorAction) {
        class ArticleDetailError(message: String, action: ErrorAction) : ErrorType(message, action)
    }

    private val message = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        addView(message)
        addView(button)
    }

    /**
     * Returns the view itself, so a caller can configure it and add it in one expression.
     */
    fun setErrorType(errorType: ErrorType): View {
        message.text = errorType.message
        button.text = errorType.action.label
        button.setOnClickListener { errorType.action.onClick() }
        return this
    }
}
