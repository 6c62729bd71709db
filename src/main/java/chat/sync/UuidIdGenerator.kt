package chat.sync

import java.util.UUID

/**
 * Makes random, unique ids.
 */
class UuidIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
