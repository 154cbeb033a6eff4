/*
 * Runs preset reads and edits on the database that open() returns. Every call picks the table
 * afresh through withTable, so a change of band count switches tables at the next call. Results
 * come straight from SQLiteDatabase: the new row id, or the number of rows deleted or updated.
 */
package unnamed

import android.content.ContentValues
import android.content.Context

/**
 * Presets from EqualizerDb: the 10-band table when BandCount is 10, else the 5-band table.
 * The database is the one EqualizerApp builds at start; context is not needed beyond that.
 */
class DefaultPresetProvider(context: Context) : PresetProvider {

    private fun <T> withTable(block: (db: EqualizerDb, table: String, columns: Array<String>) -> T): T {
        // Throws IllegalStateException when the database was never built or cannot be opened.
        val db = EqualizerDb.open()
        return if (BandCount.shared.count() == 10) {
            block(db, db.newTableName, db.extraColumns)
        } else {
            block(db, db.tableName, db.columns)
        }
    }

    override val presets: ArrayList<Preset>
        get() = withTable { db, table, columns ->
            val list = ArrayList<Preset>()
            db.readableDatabase.query(
                table, arrayOf(db.idColumn, db.nameColumn, *columns),
                null, null, null, null, "${db.idColumn} ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    // Levels start at cursor column 2, because the projection puts id and name
                    // first.
                    val levels = IntArray(columns.size) { cursor.getInt(it + 2) }
                    // Built-ins hold ids 1..22; their id is their type.
                    val type = if (id in 1..BuiltInPresets.presets.size) id.toInt() else 0
                    list.add(Preset(id, cursor.getString(1) ?: "", levels, type))
                }
            }
            list
        }

    /**
     * Returns the number of rows removed, 0 when no row has that id.
     */
    override fun deletePreset(id: Long): Int = withTable { db, table, _ ->
        db.writableDatabase.delete(table, "${db.idColumn} = ?", arrayOf(id.toString()))
    }

    override fun addPreset(name: String, levels: IntArray): Long = withTable { db, table, columns ->
        val values = ContentValues()
        values.put(db.nameColumn, name)
        // Bands beyond the given levels keep the column default.
        for (i in 0 until minOf(columns.size, levels.size)) {
            values.put(columns[i], levels[i])
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        db.writableDatabase.insert(table, null, values)
    }

    override fun renamePreset(id: Long, name: String): Int = withTable { db, table, _ ->
        val values = ContentValues()
        values.put(db.nameColumn, name)
        // Returns the number of rows renamed, 0 for an unknown id.
        db.writableDatabase.update(table, values, "${db.idColumn} = ?", arrayOf(id.toString()))
    }
}
