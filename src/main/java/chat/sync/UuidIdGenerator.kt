/*
 * Each id is a fresh random (version 4) UUID as text.
 */
package chat.sync

import java.util.UUID

/**
 * Makes random, unique ids.
 */
class UuidIdGenerator : ChatIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()

    override fun generateId(): String = generate()
}
