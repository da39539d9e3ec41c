/*
 * Stores named blobs as files in one directory. A write goes to name.part and is then renamed over
 * the target. read returns null on any failure, and names lists only .bin files, oldest
 * modification first.
 */
package net.telnoza.shared

import java.io.File

/** java.io.File BlobStore；原子寫用 tmp+rename。 */
class DirBlobStore(private val dir: File) : BlobStore {
  override fun read(name: String): ByteArray? = runCatching { File(dir, name).readBytes() }.getOrNull()
  override fun write(name: String, data: ByteArray) {
    dir.mkdirs()
    val tmp = File(dir, "$name.part")
    tmp.writeBytes(data)
    // renameTo may fail when the target exists, so the old file is deleted and the rename tried
    // once more.
    if (!tmp.renameTo(File(dir, name))) { File(dir, name).delete(); tmp.renameTo(File(dir, name)) }
  }
  override fun delete(name: String) { File(dir, name).delete() }
  override fun names(): List<String> =
    dir.listFiles { f -> f.isFile && f.name.endsWith(".bin") }.orEmpty().sortedBy { it.lastModified() }.map { it.name }
}
