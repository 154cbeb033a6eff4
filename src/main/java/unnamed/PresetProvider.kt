package unnamed

/**
 * Reads and changes the stored presets of the current band count.
 */
interface PresetProvider {
    /** A fresh list from the database, built-in presets first. */
    val presets: ArrayList<Preset>

    /** Deletes the preset row and returns the number of rows deleted. */
    fun deletePreset(id: Long): Int

    /** Inserts a preset and returns its row id (-1 on failure). */
    fun addPreset(name: String, levels: IntArray): Long

    /** Renames a preset and returns the number of rows changed. */
    fun renamePreset(id: Long, name: String): Int
}
