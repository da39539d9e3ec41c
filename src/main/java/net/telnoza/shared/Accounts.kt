/*
 * Keeps up to MAX saved accounts as a JSON array in a CookieVault and moves refresh tokens between
 * that record and Api. Every write first reads the record through stored(); if the read fails, the
 * write is skipped rather than replacing other accounts with an empty list. switchTo parks the
 * current account's refresh before adopting the target's, and on any failure reinstates the parked
 * one through putBack. encode and decode are the only conversion between Saved and the stored
 * string.
 */
package net.telnoza.shared

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 多帳號機制。每個保存的帳號各自把 refresh 存在記錄裡，同一時間 App 只攜著其中一把。
 *
 * 換帳號的時候，要先把手上那把搬出去存起來，才能停；否則停了就真的丟了。
 */
object Accounts {

    /**
     * 一個保存的帳號。
     *
     * [refresh] 有值就是可直接換進去的；null 表示記錄裡沒有可用的 refresh
     * （正在 App 內使用中，或已經過期）。
     */
    data class Saved(
        val id: Long,
        val email: String,
        val name: String,
        val refresh: String? = null,
    ) {
        /**
         * True only while the record itself holds a refresh; the account in use in the App has
         * refresh = null here.
         */
        val ready get() = refresh != null
        val label get() = name.ifBlank { email }
    }

    /**
     * Every write path (remember, park) truncates with take(MAX), so the sixth and later entries
     * after the head are dropped.
     */
    const val MAX = 5

    /**
     * Replaceable storage backend; every read and write in this object goes through it.
     */
    var store: CookieVault = NoCookieVault

    /**
     * 這個帳號沒有可用的 refresh，要再登入一次。
     */
    class Expired(val email: String) : Exception("這個帳號的登入已過期")

    /**
     * 網路、伺服器出狀況，refresh 本身還在。
     */
    class Unreachable(cause: Throwable?) :
        Exception("暫時連不上伺服器", cause)

    /**
     * A failed read is shown as an empty list here, unlike stored(), which keeps the null so
     * writers can stop.
     */
    fun list(): List<Saved> = stored() ?: emptyList()

    /**
     * 讀記錄；讀不到回 null（不是空清單），要接著寫的就不寫，免得蓋掉其他帳號。
     */
    private fun stored(): List<Saved>? = runCatching { store.load() }.map(::decode).getOrNull()

    /**
     * 記下這個身分，放到記錄最前面。
     *
     * 寫不進去不拋——登入記下來是順帶，不能為了這件事把已經成功的登入拋出去。
     */
    fun remember(me: Me) {
        // Returning on null means an unreadable record is never overwritten just to remember a
        // login.
        val map = stored() ?: return
        val kept = map.firstOrNull { it.id == me.id }
        // Moves this identity to the front with refresh = null, dropping any saved refresh for it
        // because the App now holds it.
        val updated = listOf(Saved(me.id, me.email, me.name, null)) + map
            .filterNot { it.id == me.id }
        // 跟既有記錄沒差、而且已經在最前面就不動，免得每次取得 me 都寫一次。
        if (kept == Saved(me.id, me.email, me.name, null) && map.firstOrNull()?.id == me.id) return
        write(updated.take(MAX))
    }

    /**
     * 從記錄裡移除一個帳號。回 false 代表沒寫進去。
     */
    fun forget(id: Long): Boolean = write(stored()?.filterNot { it.id == id })

    /**
     * 要加第二個帳號之前，把當前帳號的 refresh 存起來。
     *
     * @return 存成了嗎？App 沒有持有的 refresh 可存時回 false。
     */
    fun parkForAdd(me: Me): Boolean {
        // Nothing to park unless Api currently holds a refresh.
        val refresh = Api.currentRefresh() ?: return false
        if (!park(me, refresh)) return false
        // 存好了，App 內就不留它。
        Api.detach()
        return true
    }

    /**
     * 切到另一個帳號。成功回傳目標身分。
     *
     * 順序是：
     *   1. 當前這個以它自己的 id 連同 refresh 存進記錄
     *   2. 目標 adopt → 那把進 App
     * 任一步只要斷了就把已取出的放回去，記錄與 App 內容不能分家。
     *
     * @return 切換成功的目標；失敗流程會把當前帳號接回來。
     */
    fun switchTo(current: Me?, targetId: Long): Me {
        // A missing target throws Expired with an empty email, since there is no saved entry to
        // name.
        val target = list().firstOrNull { it.id == targetId }
            ?: throw Expired("")
        val targetRefresh = target.refresh ?: throw Expired(target.email)

        // 先把目前攜著的那把連同身分取出來。
        val mine = current?.let { c ->
            Api.currentRefresh()?.let {  refresh -> c to refresh }
        }
        // If there is no current identity or Api holds no refresh, mine is null and nothing is
        // parked or restored later.
        if (mine != null && !park(mine.first, mine.second)) {
            // 停不住 = refresh 還攜在 App 內沒停，不能繼續換。
            throw IllegalStateException("停不住目前的帳號")
        }

        // Each branch either ends with the target's refresh in the App or puts the parked account
        // back and throws.
        return when (Api.adopt(targetRefresh)) {
            Api.Renew.OK -> {
                val actual = try {
                    Api.me()
                } catch (t: Throwable) {
                    // 取得身分失敗：把 App 內目前那把存回目標的記錄，卸下它，再把原本的帳號接回來。
                    Api.currentRefresh()?.let {  refresh ->
                        write(stored()?.map { item ->
                             if (item.id == targetId) item.copy(refresh = refresh) else item
                        })
                    }
                    // The refresh was written back to the target entry first, so detaching here
                    // does not lose it.
                    Api.detach()
                    mine?.let {  (m, r) -> putBack(m.id, r) }
                    throw Unreachable(t)
                }
                // 取得身分成功 → 更新名字與 email；這把 refresh 現在在 App 內，記錄裡清空。
                write(stored()?.map { item ->
                    if (item.id == targetId) item.copy(email = actual.email, name = actual.name, refresh = null)
                    else item
                })
                actual
            }
            // Clears the target's dead refresh, so its ready becomes false and later switches
            // throw Expired immediately.
            Api.Renew.REJECTED -> {
                // refresh 被拒 → 記錄也對齊，免得下次再摸到死紀錄。
                // 原本的帳號接回來。
                write(stored()?.map { item ->
                    if (item.id == targetId) item.copy(refresh = null) else item
                })
                mine?.let {  (m, r) -> putBack(m.id, r) }
                throw Expired(target.email)
            }
            Api.Renew.UNREACHABLE -> {
                // 沒被拒絕 → 目標的 refresh 留著。把當前這個放回去。
                mine?.let {  (m, r) -> putBack(m.id, r) }
                // The target entry is not rewritten, so its refresh stays saved for a later
                // attempt.
                throw Unreachable(Api.lastRenewFailure())
            }
        }
    }

    /**
     * 把停下的 refresh 交回 Api，並清掉它在記錄裡的那把。
     */
    private fun putBack(id: Long, refresh: String) {
        // Reinstating comes first; the record entry is then cleared because the same refresh is
        // back in the App.
        Api.reinstate(refresh)
        write(stored()?.map { item ->
            if (item.id == id) item.copy(refresh = null) else item
        })
    }

    // region 記錄操作

    /**
     * 把這個身分連同 refresh 存進記錄。已在記錄裡的同一個 id 會被取代；
     * 存進去的這一筆擺在最前面。
     *
     * 回 false = 沒存進去。
     */
    private fun park(me: Me, refresh: String): Boolean {
        // Removing the same id first makes parking idempotent: parking id 7 twice leaves one entry
        // for 7.
        val map = (stored() ?: return false).filterNot { it.id == me.id }.toMutableList()
        map += Saved(me.id, me.email, me.name, refresh)
        // 剛停的擺到最前面，其餘保持原順序。
        val ordered = listOf(map.last()) + map.dropLast(1)
        return write(ordered.take(MAX))
    }

    /**
     * 寫入記錄。空清單就清空儲存；記錄讀不到（null）或任何失敗都回 false。
     */
    private fun write(v: List<Saved>?): Boolean {
        // Null means the preceding stored() read failed, so nothing is written.
        if (v == null) return false
        return runCatching {
            // An empty list clears the store instead of saving "[]".
            if (v.isEmpty()) { store.clear(); true }
            else store.save(encode(v))
        }.getOrDefault(false)
    }

    // endregion
    // region 編碼
    // 用 JSON 編碼，名字跟 email 裡的引號、斜線一類字元才不會出錯。

    internal fun encode(v: List<Saved>): String {
        val raw = JsonArray(
            v.map {
                JsonObject(
                    mapOf(
                        "id" to JsonPrimitive(it.id),
                        "email" to JsonPrimitive(it.email),
                        "name" to JsonPrimitive(it.name),
                        "refresh" to (it.refresh?.let { r -> JsonPrimitive(r) } ?: JsonNull),
                    ),
                )
            },
        ).toString()

        // 非 ASCII 字元一律轉成 \uXXXX，存下的字串只含 ASCII。
        val sb = StringBuilder()
        for (c in raw) {
            if (c.code < 0x80) sb.append(c)
            else sb.append(String.format("\\u%04x", c.code))
        }
        return sb.toString()
    }

    /**
     * **損壞的記錄一律視為空**；沒有有效 id 的項目略過。
     */
    internal fun decode(raw: String?): List<Saved> {
        // A null or blank string yields no accounts instead of a parse error.
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            Json.parseToJsonElement(raw).jsonArray.mapNotNull { e ->
                val o = e.jsonObject
                // Entries without a numeric id are dropped individually; the rest of the array
                // still loads.
                val id = o["id"]?.jsonPrimitive?.longOrNull ?: return@mapNotNull null
                // A JSON null refresh maps to Kotlin null, matching how encode writes an absent
                // refresh.
                val r = o["refresh"]?.takeIf { it !is JsonNull }?.jsonPrimitive?.content
                Saved(
                    id = id,
                    email = o["email"]?.jsonPrimitive?.content ?: "",
                    name = o["name"]?.jsonPrimitive?.content ?: "",
                    refresh = r,
                )
            }
        }.getOrDefault(emptyList())
    }

    // endregion
}
