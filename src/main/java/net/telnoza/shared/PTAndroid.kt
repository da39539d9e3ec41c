/*
 * Fixed Android layout sizes shared by the UI, as float constants.
 */
package net.telnoza.shared

object PTAndroid {
    const val touchTarget = 48f
    const val topBarHeight = 64f
    const val navBarHeight = 104f
    const val buttonHeight = 48f
    const val buttonRadius = 24f
    const val sheetRadius = 28f
    const val bottomInset = 24f
}
