/*
 * Rising size scale for shapes, from xs at 3f up to r4xl at 24f.
 */
package net.telnoza.shared

object PTShape {
    const val xs = 3f; const val sm = 5f; const val md = 8f; const val lg = 11f
    const val xl = 14f; const val r2xl = 16f; const val r3xl = 18f; const val r4xl = 24f
}
