/*
 * Checks the symbol tab strip: restoring saved tabs, picking, adding, changing the interval,
 * closing and encoding. Each change returns the active index alongside the list.
 */
package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals

class SymbolTabsTest {
    @Test fun `J11 open, add, change timeframe, close, save and restore tabs`() {
        // With nothing saved, the first three of the four ids are opened.
        var tabs = SymbolTabs.restore(null, listOf(1, 2, 3, 4), Interval.M5)
        assertEquals(listOf(1, 2, 3), tabs.map { it.id })
        // Picking an id that is not open appends it and makes index 3 active; picking an open one
        // only activates it.
        val (picked, active) = SymbolTabs.pick(tabs, 0, 4, Interval.H1)
        assertEquals(3, active)
        assertEquals(1, SymbolTabs.pick(picked, active, 2, Interval.D1).second)
        tabs = SymbolTabs.setInterval(picked, active, Interval.Live)
        val saved = SymbolTabs.encode(tabs)
        assertEquals("1:5m,2:5m,3:5m,4:live", saved)
        assertEquals(tabs, SymbolTabs.restore(saved, listOf(1, 2, 3, 4), Interval.M1))
        assertEquals(listOf(SymTab(1, Interval.M5), SymTab(3, Interval.M5), SymTab(4, Interval.Live)) to 2, SymbolTabs.close(tabs, 1, 3))
    }

    @Test fun `restore keeps valid ids once and closing keeps the right tab active`() {
        // The unknown 9, the repeated 2 and the bad x are dropped, and a bare 2 takes the default
        // M5.
        assertEquals(listOf(SymTab(4, Interval.Live), SymTab(2, Interval.M5)),
            SymbolTabs.restore("4:live,9:1h,2,2,x:1m", listOf(1, 2, 3, 4), Interval.M5))
        val tabs = (1..8).map { SymTab(it, Interval.M1) }
        // Adding a ninth tab drops the first and activates the last.
        assertEquals((2..9).toList() to 7, SymbolTabs.add(tabs, SymTab(9, Interval.M1)).let { (t, i) -> t.map { it.id } to i })
        assertEquals(3, SymbolTabs.close(tabs, 3, 3).second)
        assertEquals(6, SymbolTabs.close(tabs, 7, 7).second)
        assertEquals(listOf(SymTab(1, Interval.M1)) to 0, SymbolTabs.close(tabs.take(1), 0, 0))
        assertEquals(0, SymbolTabs.restoreActive(5, tabs.take(2)))
    }
}
