package com.melvinia.beacon.model

/**
 * Values that fill the contact form; attachments are file URIs.
 */
data class PreFilledForm(
    val name: String = "",
    val subject: String = "",
    val text: String = "",
    val attachments: List<String> = emptyList(),
    val customFieldValues: Map<Int, String> = emptyMap(),
    val email: String = ""
)

val EMPTY_PREFILLED_FORM = PreFilledForm()
