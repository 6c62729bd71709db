/*
 * Lists the home tabs and maps an ordinal back to one, using DEFAULT for unknown values.
 */
package app.beacon.ui

internal enum class HomeTab {
    ANSWER,
    ASK;

    companion object {
        private val values by lazy { HomeTab.values() }
        val DEFAULT = ANSWER
        /**
         * For example, 1 gives ASK, while -1 or 2 gives ANSWER.
         */
        fun fromOrdinal(ordinal: Int): HomeTab {
            return values.let {
                val tabRange = 0..it.lastIndex
                if (ordinal in tabRange) {
                    it[ordinal]
                } else {
                    DEFAULT
                }
            }
        }
    }
}
