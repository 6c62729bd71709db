package chatheader

/**
 * What the chat header is showing.
 */
enum class ChatHeaderStage {
    INITIAL, AGENTS, AGENT_LEFT, AGENT_ASSIGNED, ENDED
}
