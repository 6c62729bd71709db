/*
 * Shows a bottom sheet when the user leaves a chat, letting them either end or hide it. The host
 * activity must implement EndChatDialogListener, which onAttach checks. onViewCreated fills the
 * labels from a StringResolver taken from the Koin scope and wires both rows. Each click reports
 * to the listener and then dismisses the sheet. onStart forces the sheet to the expanded state.
 */
package chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.attachments.StringResolver
import beacon.koin.BeaconKoinComponents
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvinia.beacon.ui.R
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

/**
 * Provides users with a dialog when they attempt
 * to exit a chat. If the user is in the middle of a chat,
 * they can either hide or end the chat.
 */
internal class EndChatDialogFragment : BottomSheetDialogFragment(), BeaconKoinComponents {

  /**
   * The host receives exactly one of these calls per click, always before the dialog is dismissed.
   */
  interface EndChatDialogListener {
    fun onHideChat()
    fun onEndChat()
  }

  /**
   * Assigned in onAttach. Reading it before attach throws UninitializedPropertyAccessException.
   */
  private lateinit var endChatDialogListener: EndChatDialogListener
  @OptIn(KoinInternalApi::class)
  private val viewModel: StringResolver by lazy(SYNCHRONIZED) {
    this.getKoinScope().get<StringResolver>()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Fails at attach time, not on the first click, when the activity lacks the interface.
    endChatDialogListener = (activity as? EndChatDialogListener)
        ?: throw ClassCastException("$activity must implement EndChatDialogListener")
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    return inflater.inflate(R.layout.hs_beacon_view_bottom_end_chat_dialog, container, false)
  }

  // Expand the bottom sheet fully.
  override fun onStart() {
    super.onStart()

    (this.requireView().parent as View)
        .apply {
          BottomSheetBehavior.from(this)
              .state = BottomSheetBehavior.STATE_EXPANDED
        }
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // bindLabels calls requireView, so it must run after onCreateView has returned the layout,
    // which holds here.
    bindLabels()

    ViewCompat.requireViewById<RelativeLayout>(view, R.id.endChat).setOnClickListener(::onEndChatClicked)
    ViewCompat.requireViewById<RelativeLayout>(view, R.id.hideChat).setOnClickListener(::onHideChatClicked)
  }

  private fun bindLabels() {
    ViewCompat.requireViewById<TextView>(requireView(), R.id.endChatDialogEndButtonLabel).text =
        viewModel.endChatButtonLabel()
    ViewCompat.requireViewById<TextView>(requireView(), R.id.endChatDialogHideButtonLabel).text =
        viewModel.hideChatButtonLabel()
    ViewCompat.requireViewById<TextView>(requireView(), R.id.endChatDialogHeader).text =
        viewModel.endChatDialogHeader()
  }

  private fun onEndChatClicked(view: View) {
    endChatDialogListener.onEndChat()
    dismiss()
  }

  private fun onHideChatClicked(view: View) {
    endChatDialogListener.onHideChat()
    dismiss()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    fun newInstance() = EndChatDialogFragment()
  }
}
