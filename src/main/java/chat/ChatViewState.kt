/*
 * Holds one snapshot of the chat screen: its events, agents, assigned agent, flags and optional
 * end reason, tagged with the ChatViewStateUpdate that produced it. The class writes its own
 * parcel in writeToParcel, and the CREATOR reads it back field by field in the same order. The
 * nested ChatEndedReason subtypes use Parcelize instead, and the whole reason travels as one
 * nested Parcelable.
 */
package chat

import android.os.Parcel
import android.os.Parcelable
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import errors.ErrorState
import kotlinx.parcelize.Parcelize
import chat.model.AssignedAgent
import chat.model.ChatEvent

data class ChatViewState(
    val viewStateUpdate: ChatViewStateUpdate,
    val events: List<ChatEvent> = emptyList(),
    val agents: List<BeaconAgent> = emptyList(),
    val assignedAgent: AssignedAgent? = null,
    val photoVisible: Boolean = false,
    val isCreatingChat: Boolean = false,
    val missingEmail: Boolean = false,
    val getKeyboardEmailInput: Boolean = false,
    val chatEndedReason: ChatEndedReason? = null
) : Parcelable {

  /**
   * A null reason means the chat has not ended. Any subtype, Dismissed and Closed included, counts
   * as ended.
   */
  sealed class ChatEndedReason : Parcelable {

    @Parcelize
    data class UnrecoverableError(
        override val exception: Throwable
    ) : ChatEndedReason(), ErrorState

    @Parcelize
    data class UserClosedChatNotInProgress(
        val fromBack: Boolean
    ) : ChatEndedReason()

    @Parcelize
    data class Default(
        val showEmailTranscript: Boolean,
        val showRestoreHistory: Boolean
    ) : ChatEndedReason()

    @Parcelize
    object Dismissed : ChatEndedReason()

    @Parcelize
    object Closed : ChatEndedReason()
  }

  // Computed once from chatEndedReason; it is not part of equals, hashCode or the parcel.
  private val hasChatEndedReason: Boolean = chatEndedReason != null

  /**
   * Returns the flag cached at construction, so it always matches chatEndedReason.
   */
  fun hasChatEnded() = hasChatEndedReason

  fun isEmailRequired() = missingEmail

  companion object {

    /**
     * Starting state: INITIAL update, empty lists, no agent, every flag false and no end reason.
     */
    val EMPTY =
        ChatViewState(ChatViewStateUpdate.INITIAL)

    @JvmField
    val CREATOR: Parcelable.Creator<ChatViewState> =
        object : Parcelable.Creator<ChatViewState> {
          // Every read must mirror the write order in writeToParcel, or each later field is read
          // from the wrong position. The update is restored by enum name, so valueOf throws on a
          // name the enum lacks. Each list is a count followed by that many serializable items.
          override fun createFromParcel(parcel: Parcel): ChatViewState {
            return ChatViewState(
                ChatViewStateUpdate.valueOf(parcel.readString()!!),
                MutableList(parcel.readInt()) {
                  parcel.readSerializable() as ChatEvent
                },
                MutableList(parcel.readInt()) {
                  parcel.readSerializable() as BeaconAgent
                },
                parcel.readSerializable() as AssignedAgent?,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readParcelable(ChatViewState::class.java.classLoader)
            )
          }

          override fun newArray(size: Int): Array<ChatViewState?> {
            return arrayOfNulls(size)
          }
        }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(
    out: Parcel,
    flags: Int
  ) {
    // The order here is the parcel format the CREATOR depends on: name, event count and events,
    // agent count and agents, assigned agent, four flags, then end reason.
    out.writeString(this.viewStateUpdate.name)
    out.writeInt(events.size)
    events.forEach { out.writeSerializable(it) }
    out.writeInt(agents.size)
    agents.forEach { out.writeSerializable(it) }
    // A null assignedAgent is written as null and read back through the nullable cast.
    out.writeSerializable(assignedAgent)
    out.writeInt(if (photoVisible) 1 else 0)
    out.writeInt(if (isCreatingChat) 1 else 0)
    out.writeInt(if (missingEmail) 1 else 0)
    out.writeInt(if (getKeyboardEmailInput) 1 else 0)
    // writeParcelable stores the concrete subtype, so readParcelable rebuilds it with the given
    // class loader; null stays null.
    out.writeParcelable(chatEndedReason, flags)
  }
}
