package net.telnoza.shared

/** The account's feature switches: the names of the features switched [off]. */
data class Features(val off: Set<String> = emptySet()) {
    companion object {
        /** Every feature on. */
        val ALL_ON = Features()
    }
}
