package net.telnoza.shared

/** Navigation destinations. */
sealed interface Dest {
    data object Markets : Dest
    data object Social : Dest
    data object Portfolio : Dest
    data object Activity : Dest
    data object Me : Dest
    data object Funds : Dest
    data object History : Dest
    data object Copies : Dest
    data object Fixed : Dest
    data object Settings : Dest
    data object Language : Dest
    data object Notify : Dest
    data object Legal : Dest
    data object Help : Dest
    /**
     * Data-class equality compares the id, so two detail destinations for the same id are equal;
     * the screens above are single objects that carry no state.
     */
    data class MarketDetail(val id: Int) : Dest
    data class TraderDetail(val id: Int) : Dest
    /** Google sign-in result: the auth [code] or an [error], plus the [state] value. */
    data class GoogleAuth(val code: String?, val error: String?, val state: String? = null) : Dest
    /** Apple sign-in result: the authorization [code] or an [error], plus the [state] value. */
    data class AppleAuth(val code: String?, val error: String?, val state: String? = null) : Dest
}
