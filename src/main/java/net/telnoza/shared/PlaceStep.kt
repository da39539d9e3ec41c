package net.telnoza.shared

/** One placement tap's outcome: the new [pending] drawing and the [finished] one, either null. */
data class PlaceStep(val pending: Drawing?, val finished: Drawing?)
