package net.telnoza.shared

/** Demo error codes. */
const val DEMO_NOT_OPENED = "DEMO_NOT_OPENED"
/**
 * Each value equals its constant's name.
 */
const val DEMO_CLOSED = "DEMO_CLOSED"
