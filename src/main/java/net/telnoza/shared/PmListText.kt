package net.telnoza.shared

/**
 * The shown-of-total caption's wording: fills the limit into `{n}`.
 */
object PmListText {

    /**
     * Replaces every `{n}`; a template without one comes back unchanged.
     */
    fun truncated(template: String, limit: Int): String = template.replace("{n}", "$limit")
}
