/*
 * Renders a conversation as a RecyclerView list of thread rows and "show more" rows, choosing a
 * view type per item and inflating the matching holder. Thread holders fill in the author, date,
 * unread state, HTML body and attachment links, and forward link and attachment taps to the
 * constructor callbacks. The show-more holder reports its adapter position and hidden threads
 * through showMoreClicked. replaceItems takes a position and a list of items of that same shape
 * and splices the items into the current list. reset clears the linked article ids along with the
 * base adapter state.
 */
package app.conversation2

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.attachments.StringResolver
import app.conversation2.ConversationAdapterItem.ShowMore
import app.conversation2.ConversationAdapterItem.Thread
import app.conversation2.thread.ThreadAuthor
import app.ui.adapter.ItemAdapter
import app.ui.adapter.ItemAdapter.ItemViewHolder
import app.ui.ext.renderHtml
import app.ui.ext.setGone
import app.ui.ext.setInvisible
import app.ui.ext.setThrottledClickListener
import app.ui.ext.setUrlClickListener
import app.ui.ext.setVisibleOrGone
import app.ui.ext.show
import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_item_conversation.*
import kotlinx.android.synthetic.main.hs_beacon_item_conversation_show_more.*

internal class ConversationAdapter(
    val conversationId: String,
    private val attachmentClick: (BeaconAttachment, String) -> Unit,
    private val showMoreClicked: (Int, List<ConversationAdapterItem>) -> Unit,
    private val stringResolver: StringResolver,
    private val hyperlinkClicked: (String, Map<String, String>) -> Unit
) : ItemAdapter<ConversationAdapterItem>(conversationDiffCallback) {

    // Handed to each new thread holder, which passes it to hyperlinkClicked on every link tap;
    // setLinkedArticleIds replaces it rather than mutating it.
    private var linkedArticleIds = mapOf<String, String>()

    // View types: -1 is a thread, -2 is the "show more" row
    private fun getLayoutResource(viewType: Int): Int {
        // Any view type other than -2 gets the thread layout; unknown types are rejected later, in
        // createItemViewHolder.
        return if (viewType == -2) {
            R.layout.hs_beacon_item_conversation_show_more
        } else {
            R.layout.hs_beacon_item_conversation
        }
    }

    override fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder<ConversationAdapterItem> {
        // Rows are inflated with attachToRoot false, so the RecyclerView attaches them itself.
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            -1 -> {
                // The current linkedArticleIds reference is captured here, so a later
                // setLinkedArticleIds call does not reach holders that already exist.
                BaseViewHolder.ThreadViewHolder(
                    layoutInflater.inflate(getLayoutResource(viewType), parent, false),
                    attachmentClick,
                    conversationId,
                    stringResolver,
                    hyperlinkClicked,
                    linkedArticleIds
                )
            }

            -2 -> {
                BaseViewHolder.ShowMoreViewHolder(
                    layoutInflater.inflate(getLayoutResource(viewType), parent, false),
                    showMoreClicked,
                    stringResolver
                )
            }

            else -> error("Unknown ViewType \"$viewType\" received")
        }
    }

    // Clears the base adapter state first, then empties the article map so holders created
    // afterwards start without links.
    override fun reset() {
        super.reset()
        linkedArticleIds = emptyMap()
    }

    // Copies the current list, drops its last entry and then the entry at position, inserts items
    // at position and submits the copy. The last entry is removed first so that position still
    // points at the same row, which holds while position is below the last index. Example: [A,
    // ShowMore, B, C] with position 1 and items [X, Y] becomes [A, B] after both removals, then
    // [A, X, Y, B].
    fun replaceItems(position: Int, items: List<ConversationAdapterItem>) {
        val newList = currentList.toMutableList()

        val lastIndex = newList.lastIndex
        newList.removeAt(lastIndex)
        notifyItemRemoved(lastIndex)

        newList.removeAt(position)
        notifyItemRemoved(position)

        newList.addAll(position, items)

        notifyItemRangeChanged(position, items.size)

        submitList(newList)
    }

    fun setLinkedArticleIds(linkedArticleIds: Map<String, String>) {
        this.linkedArticleIds = linkedArticleIds
    }

    // Maps each sealed subtype to the number that createItemViewHolder switches on; because this
    // when is an exhaustive expression, a new subtype will not compile until it gets a type here.
    override fun getViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is ConversationAdapterItem.Thread -> -1
            is ConversationAdapterItem.ShowMore -> {
                -2
            }
        }
    }

    internal sealed class BaseViewHolder(override val containerView: View) :
        ItemViewHolder<ConversationAdapterItem>(containerView), LayoutContainer {

        internal class ShowMoreViewHolder(
            containerView: View,
            private val showMoreClicked: (Int, List<ConversationAdapterItem>) -> Unit,
            private val stringResolver: StringResolver
        ) : BaseViewHolder(containerView) {

            override fun bind(
                item: ConversationAdapterItem,
                itemClick: (ConversationAdapterItem) -> Unit
            ) {
                // adapterPosition is read inside the click rather than at bind time, so the
                // reported position is where the row sits when it is tapped. The cast relies on
                // getViewType sending only ShowMore items to view type -2.
                showMore.apply {
                    text = stringResolver.showMoreLabel()
                    setThrottledClickListener {
                        showMoreClicked(adapterPosition, (item as ShowMore).hiddenItems)
                    }
                }
            }
        }

        internal class ThreadViewHolder(
            containerView: View,
            private val attachmentClick: (BeaconAttachment, String) -> Unit,
            private val conversationId: String,
            private val stringResolver: StringResolver,
            private val hyperlinkClicked: (String, Map<String, String>) -> Unit,
            private val linkedArticleIds: Map<String, String>
        ) : BaseViewHolder(containerView) {

            override fun bind(
                item: ConversationAdapterItem,
                itemClick: (ConversationAdapterItem) -> Unit
            ) {
                // The cast holds because getViewType sends only Thread items to view type -1.
                val thread = (item as Thread).item

                bindReceivedText()

                // Each author branch sets the visibility of messagedReceived, ownerImage and
                // ownerLabel, so a recycled row never keeps the previous thread's author layout.
                // The received text set just above is shown only on owner threads whose isOwner is
                // true.
                when (val author = thread.author) {
                    is ThreadAuthor.Owner -> bindOwner(thread.isOwner)
                    is ThreadAuthor.Customer -> bindCustomer(author)
                    is ThreadAuthor.Unknown -> hideOwner()
                }

                bindDate(thread.createdAt)
                bindUnread(!thread.isRead)
                bindBody(thread.body, linkedArticleIds, hyperlinkClicked)
                bindAttachments(thread.attachments, attachmentClick, conversationId)
            }

            /**
             * Joins the two labels as "label. date"; whether it is visible is decided by the
             * author branch in bind.
             */
            private fun bindReceivedText() {
                messagedReceived.text =
                    "${stringResolver.messagedReceivedLabel()}. ${stringResolver.messagedReceivedDate()}"
            }

            /**
             * Customer rows never show the received text, and the name label is hidden when the
             * author has no name.
             */
            private fun bindCustomer(author: ThreadAuthor.Customer) {
                messagedReceived.setGone()

                ownerImage.apply {
                    renderAvatarOrInitials(author.image, author.initials)
                    show()
                }

                if (author.name != null) {
                    ownerLabel.apply {
                        text = author.name
                        show()
                    }
                } else ownerLabel.setGone()
            }

            private fun bindDate(createdAt: String) {
                threadDate.text =
                    createdAt.relativeTime(stringResolver.dateLabels())
            }

            private fun bindBody(
                bodyHtml: String,
                linkedArticleIds: Map<String, String>,
                hyperlinkClicked: (String, Map<String, String>) -> Unit
            ) {
                // An empty body hides the view. Otherwise the HTML is rendered with a
                // LinkMovementMethod so its links respond to taps, and each tapped URL goes to
                // hyperlinkClicked together with the article map.
                if (bodyHtml.isEmpty()) {
                    threadBody.setGone()
                } else {
                    threadBody.apply {
                        text = bodyHtml
                        movementMethod = LinkMovementMethod.getInstance()
                        renderHtml()
                        setUrlClickListener { url ->
                            hyperlinkClicked(url, linkedArticleIds)
                        }
                        show()
                    }
                }
            }

            private fun bindAttachments(
                attachments: List<BeaconAttachment>,
                attachmentClick: (BeaconAttachment, String) -> Unit,
                conversationId: String
            ) {
                if (attachments.isEmpty()) attachmentsContainer.setGone()
                else {
                    // Cleared before adding, so rebinding a recycled row does not append a second
                    // set of attachment links.
                    attachmentsContainer.removeAllViews()

                    attachments.forEach { attachment ->
                        val attachmentView = LayoutInflater.from(containerView.context)
                            .inflate(
                                R.layout.hs_beacon_view_conversation_attachment,
                                attachmentsContainer, false
                            )

                        // The attachment layout's root must be a TextView, or this cast throws.
                        val textView = attachmentView as TextView

                        textView.text = attachment.filename
                        textView.setOnClickListener {
                            attachmentClick(attachment, conversationId)
                        }

                        attachmentsContainer.addView(attachmentView)
                    }

                    attachmentsContainer.show()
                }
            }

            /**
             * Owner rows show the resolved owner name with no avatar; showMessagedReceived comes
             * from thread.isOwner.
             */
            private fun bindOwner(showMessagedReceived: Boolean) {
                ownerImage.setGone()
                ownerLabel.text = stringResolver.ownerName()
                ownerLabel.show()
                messagedReceived.apply {
                    setVisibleOrGone(showMessagedReceived)
                }
            }

            private fun hideOwner() {
                messagedReceived.setGone()
                ownerImage.setGone()
                ownerLabel.setGone()
            }

            private fun bindUnread(isUnread: Boolean) {
                // Read rows hide the indicator with setInvisible, unlike the setGone used for
                // every other hide in this holder.
                if (isUnread) unreadIndicator.show()
                else unreadIndicator.setInvisible()
            }
        }
    }
}
