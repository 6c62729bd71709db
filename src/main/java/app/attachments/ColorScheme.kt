/*
 * Declares three color ints; only primaryColor can be set through the interface.
 */
package app.attachments

interface ColorScheme {
    var primaryColor: Int
    val darkPrimaryColor: Int
    val textColor: Int
}
