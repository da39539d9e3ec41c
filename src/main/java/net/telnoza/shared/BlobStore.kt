package net.telnoza.shared

/**
 * A byte store keyed by name. Implementations never interpret names; key policy belongs to the caller.
 */
interface BlobStore {
    /**
     * Result is nullable, so callers must handle a missing blob.
     */
    fun read(name: String): ByteArray?
    fun write(name: String, data: ByteArray)
    fun delete(name: String)
    fun names(): List<String>
}
