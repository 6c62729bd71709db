package chat

/**
 * Kind of update that produced a [ChatViewState].
 */
enum class ChatViewStateUpdate {

  /**
   * Parcelled by name, so renaming a constant breaks restoring saved states.
   */
  INITIAL,

  MESSAGE,

  CHAT_CREATION_UPDATE,

  AGENTS_LOADED,

  MISSING_EMAIL,

  ON_REMOTE,

  AWAITING_AGENT,

  AGENT_LEFT,

  AGENT_ASSIGNED,

  ENDED,

  RATE_CHAT
}
