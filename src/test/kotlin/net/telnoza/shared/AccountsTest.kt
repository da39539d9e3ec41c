/*
 * Drives Accounts and Api against a server reset before each test, covering sign-in, remembering
 * and parking an account, switching in both directions, forgetting, and the switch and storage
 * failures. The ready helper maps each stored account id to its ready flag. The tests read that
 * map after each step to see which stored refresh can still be used. Each signIn(n) call yields
 * account id n, as the later checks on Api.me().id show.
 */
package net.telnoza.shared

import java.io.IOException
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AccountsTest {
    private lateinit var server: net.telnoza.stubs.StandInServer

    @BeforeTest fun reset() { server = StandIn.reset() }

    private fun ready() = Accounts.list().associate { it.id to it.ready }

    @Test fun `J1 sign in, remember, park for add and switch both ways`() {
        assertEquals(Api.Renew.OK, Api.adopt(server.signIn(1)))
        val ana = Api.me()
        assertEquals("ana@telnoza.example", ana.email)
        Accounts.remember(ana)
        // Parking stores the current account and drops the live refresh. The list then holds id 1
        // as ready, and no session remains.
        assertTrue(Accounts.parkForAdd(ana))
        assertNull(Api.currentRefresh())
        assertEquals(mapOf(1L to true), ready())

        Api.adopt(server.signIn(2))
        val ben = Api.me().also(Accounts::remember)
        // Switching spends the target's stored refresh, so the target is marked not ready. The
        // account being left is stored as ready. The next switch reverses both flags.
        assertEquals(1L, Accounts.switchTo(ben, 1).id)
        assertEquals(1L, Api.me().id)
        assertEquals(mapOf(1L to false, 2L to true), ready())
        assertEquals(2L, Accounts.switchTo(ana, 2).id)
        assertEquals(2L, Api.me().id)
        assertEquals(mapOf(1L to true, 2L to false), ready())
        // Forgetting id 1 leaves only the second account, labelled Ben.
        assertTrue(Accounts.forget(1))
        assertEquals(listOf("Ben"), Accounts.list().map { it.label })
    }

    @Test fun `switching to a rejected refresh expires it and brings the first account back`() {
        Api.adopt(server.signIn(3))
        val chen = Api.me()
        Accounts.parkForAdd(chen)
        // This spends the parked refresh outside Accounts, so the copy still stored for id 3 is
        // refused when the switch later uses it.
        Api.adopt(Accounts.list().single().refresh!!)
        Api.adopt(server.signIn(1))
        val ana = Api.me()
        val mine = Api.currentRefresh()

        // A refused refresh raises Expired. The session and its refresh stay on id 1, and id 3 is
        // left marked not ready.
        assertFailsWith<Accounts.Expired> { Accounts.switchTo(ana, 3) }
        assertEquals(mine, Api.currentRefresh())
        assertEquals(1L, Api.me().id)
        assertEquals(mapOf(3L to false, 1L to false), ready())
    }

    @Test fun `switching with the server gone keeps the target refresh`() {
        Api.adopt(server.signIn(2))
        Accounts.parkForAdd(Api.me())
        Api.adopt(server.signIn(1))
        val ana = Api.me()

        // Pointing base at a closed address makes the renewal fail. The switch then throws
        // Unreachable, carrying the recorded renew failure as its cause. The target keeps its
        // ready refresh, so the same switch succeeds once base is restored.
        Api.base = StandIn.closedUrl()
        val e = assertFailsWith<Accounts.Unreachable> { Accounts.switchTo(ana, 2) }
        assertEquals(Api.lastRenewFailure(), e.cause)
        assertEquals(mapOf(1L to false, 2L to true), ready())

        Api.base = server.url
        assertEquals(1L, Api.me().id)
        assertEquals(2L, Accounts.switchTo(ana, 2).id)
    }

    @Test fun `a record that cannot be read is not written over`() {
        Api.adopt(server.signIn(2))
        Accounts.parkForAdd(Api.me())
        Api.adopt(server.signIn(1))
        val ana = Api.me()
        val vault = Accounts.store
        // The vault delegates every call except load, which throws. The stored record can then be
        // neither read nor merged.
        Accounts.store = object : CookieVault by vault { override fun load(): String? = throw IOException("busy") }

        // With the record unreadable, remember, parkForAdd and forget write nothing: the last two
        // return false, and the session stays on id 1. Once the vault is restored, only the
        // earlier record for id 2 is listed.
        Accounts.remember(ana)
        assertFalse(Accounts.parkForAdd(ana))
        assertFalse(Accounts.forget(2))
        assertEquals(1L, Api.me().id)
        Accounts.store = vault
        assertEquals(mapOf(2L to true), ready())
    }
}
