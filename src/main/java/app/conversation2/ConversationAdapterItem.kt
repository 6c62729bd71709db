/*
 * Defines the two parcelable row kinds of the conversation list: a single thread, or a show-more
 * row carrying the threads it hides.
 */
package app.conversation2

import android.os.Parcelable
import app.conversation2.thread.ConversationThread
import kotlinx.android.parcel.Parcelize

internal sealed class ConversationAdapterItem : Parcelable {

    @Parcelize
    data class Thread(val item: ConversationThread) : ConversationAdapterItem()

    @Parcelize
    data class ShowMore(val hiddenItems: List<Thread>) : ConversationAdapterItem()
}
