package com.melvinia.beacon.model

/**
 * Which help tab opens first: answers (NEUTRAL) or asking (ASK_FIRST).
 */
enum class FocusMode { NEUTRAL, ASK_FIRST }
