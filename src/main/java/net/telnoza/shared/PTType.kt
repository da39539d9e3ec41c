/*
 * Text size constants named after their values, 10f through 44f; unlisted sizes such as 16f have
 * none.
 */
package net.telnoza.shared

object PTType {
    const val size10 = 10f; const val size11 = 11f; const val size12 = 12f
    const val size13 = 13f; const val size14 = 14f; const val size15 = 15f
    const val size17 = 17f; const val size20 = 20f; const val size24 = 24f
    const val size28 = 28f; const val size34 = 34f; const val size40 = 40f
    const val size44 = 44f
}
