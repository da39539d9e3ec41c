/*
 * A closed set of five constants, so a when over it can be exhaustive.
 */
package net.telnoza.shared

enum class ApplyAction {
    APPLY,
    PENDING,
    REAPPLY,
    SHARE,
    SUSPENDED,
}
