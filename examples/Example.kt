/*
 * Runs a demo against a local stub server: it points Api at the server, signs in and saves the
 * account, opens a support chat and posts a message, then searches help and prints the first
 * article.
 */
package net.telnoza.shared

import java.util.UUID
import kotlinx.coroutines.runBlocking
import net.telnoza.stubs.StandInServer

/** Signs in against the stand-in server, opens a support chat and reads a help article. */
fun main() = runBlocking {
    // use stops the server when the block ends, even if a step throws.
    StandInServer().start().use { server ->
        Api.base = server.url
        Accounts.store = object : CookieVault {
            var value: String? = null
            override fun load() = value
            // Keeps the cookie in memory only and always reports the save as done.
            override fun save(value: String) = true.also { this.value = value }
            override fun clear() { value = null }
        }
        println("adopt: ${Api.adopt(server.signIn(1))}")
        val me = Api.me()
        Accounts.remember(me)
        println("signed in as ${me.name} <${me.email}>, cash ${Money.usd(me.cash)}; saved: ${Accounts.list().map { it.label }}")

        val support = SupportBackend.Live
        val chat = support.open(ChatContext.of("funds"), UUID.randomUUID().toString(), demo = false)
        println("chat ${chat.ticket.id} (${chat.ticket.state})")
        support.reply(chat.ticket.id, "How do I deposit?", emptyList(), UUID.randomUUID().toString())
        val poll = support.poll(chat.ticket.id, 0)
        poll.msgs.forEach { println("  #${it.seq} ${it.body}") }

        val rows = support.helpSearch("deposit")
        println("help: ${rows.map { it.title }}")
        // first() throws if the search finds nothing.
        val article = support.helpArticle(rows.first().kbId)
        HelpMd.blocks(article.bodyMd).forEach { println((if (it.bullet) "  • " else "  ") + it.plain) }
    }
}
