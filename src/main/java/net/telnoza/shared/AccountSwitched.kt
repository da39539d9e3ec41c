package net.telnoza.shared

/**
 * 共用的帳號切換錯誤與其文案。
 */
object AccountSwitched {
    /**
     * Fixed code for every error(); setting text changes only the message.
     */
    const val CODE = "ACCOUNT_SWITCHED"
    /** 錯誤文案；為 null 時使用預設文案。 */
    @Volatile var text: String? = null

    /** 建立帳號已切換的 [ApiError]（409）。 */
    fun error(): ApiError = ApiError(409, CODE, text ?: "帳號已切換，此筆未送出")
}
