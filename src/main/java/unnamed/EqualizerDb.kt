/*
 * Opens one SQLite file that holds two preset tables of the same shape, one with five level
 * columns and one with ten. Builder collects the names and options; build() opens the file,
 * creates and seeds both tables, and publishes the helper as the shared instance. open() returns
 * that instance and forces the connection open, so any failure appears as IllegalStateException.
 * Because table setup happens in build() and not in the open callbacks, build() must run before
 * open() is used.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

/**
 * The preset database: a 5-band table (tableName, columns) and a 10-band table (newTableName,
 * extraColumns). build() creates both if missing and seeds each empty one with the built-in
 * presets; the built instance is the one open() returns.
 */
class EqualizerDb private constructor(context: Context, builder: Builder) :
    SQLiteOpenHelper(context, builder.name, null, builder.version) {

    internal val tableName = builder.tableName
    internal val newTableName = builder.newTableName
    internal val idColumn = builder.idColumn
    internal val nameColumn = builder.nameColumn
    internal val columns = builder.columns
    internal val extraColumns = builder.extraColumns
    /**
     * Written into each level column's DEFAULT clause, so it is what a row gets for any band not
     * inserted.
     */
    private val defaultLevel = builder.defaults.defaultLevel

    // The tables are created (IF NOT EXISTS) by build() on every open, so a new file and an older
    // version need nothing more here.
    override fun onCreate(db: SQLiteDatabase) {}

    /**
     * A version change does nothing here; the tables come only from the IF NOT EXISTS step in
     * build().
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun createTable(db: SQLiteDatabase, table: String, levelColumns: Array<String>) {
        // For columns ["a", "b"] and default 0, this gives ", a INTEGER DEFAULT 0, b INTEGER
        // DEFAULT 0", appended after the name column.
        val levels = levelColumns.joinToString("") { ", $it INTEGER DEFAULT $defaultLevel" }
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $table " +
                "($idColumn INTEGER PRIMARY KEY AUTOINCREMENT, $nameColumn TEXT$levels)"
        )
        // Seeds only an empty table, so a table whose rows were all deleted gets the built-ins
        // back on the next build.
        if (DatabaseUtils.queryNumEntries(db, table) > 0) return
        db.beginTransaction()
        try {
            // Explicit ids 1..22, so each built-in preset's type is its id.
            BuiltInPresets.presets.forEachIndexed { index, (name, tenLevels) ->
                val values = ContentValues()
                // With AUTOINCREMENT, later inserts without an id get numbers above the highest
                // used, so saved presets start at 23.
                values.put(idColumn, index + 1)
                values.put(nameColumn, name)
                // The table must have 10 level columns, or at most 5, for BuiltInPresets.levels to
                // stay in range.
                val levelsForTable = BuiltInPresets.levels(tenLevels, levelColumns.size)
                levelColumns.forEachIndexed { band, column -> values.put(column, levelsForTable[band]) }
                // insertOrThrow makes a failed row throw; the transaction then ends without
                // success and the whole seed is rolled back.
                db.insertOrThrow(table, null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    class Builder internal constructor(internal val name: String) {
        internal var version = 1
        internal var tableName = "equalizer"
        internal var newTableName = "new_equalizer"
        internal var idColumn = "_id"
        internal var nameColumn = "name"
        internal var columns: Array<String> = emptyArray()
        internal var extraColumns: Array<String> = emptyArray()
        /**
         * Level columns default to 0 mB unless setDefaults is called.
         */
        internal var defaults = DbOptions(0)
        private var context: Context? = null

        fun setVersion(version: Int) = apply { this.version = version }
        fun setNewTableName(name: String) = apply { newTableName = name }
        fun setTableName(name: String) = apply { tableName = name }
        fun setIdColumn(name: String) = apply { idColumn = name }
        fun setNameColumn(name: String) = apply { nameColumn = name }
        fun setColumns(columns: Array<String>) = apply { this.columns = columns }
        fun setExtraColumns(columns: Array<String>) = apply { extraColumns = columns }
        fun setDefaults(options: DbOptions) = apply { defaults = options }
        fun setContext(context: Context?) = apply { this.context = context }

        /** Opens the file, creates and seeds the tables, and makes this the open() instance. */
        fun build(): EqualizerDb {
            // setContext is required; build() fails before touching any file when it was not
            // called.
            val context = context ?: throw IllegalStateException("No context to open $name")
            val helper = EqualizerDb(context, this)
            // Opening for writing creates the file when missing, before the tables are made.
            val db = helper.writableDatabase
            helper.createTable(db, tableName, columns)
            helper.createTable(db, newTableName, extraColumns)
            // Locked on the companion object so concurrent builds swap the instance one at a time;
            // the previous helper is closed before it is replaced.
            synchronized(EqualizerDb) {
                instance?.close()
                instance = helper
            }
            return helper
        }
    }

    companion object {
        @Volatile
        private var instance: EqualizerDb? = null

        fun newBuilder(name: String): Builder = Builder(name)

        /** The built database, opened; IllegalStateException if none was built or it can't open. */
        fun open(): EqualizerDb {
            val helper = instance ?: throw IllegalStateException("Equalizer database not built")
            try {
                // Forces the connection open here, so an unopenable file is reported now, as
                // IllegalStateException with the SQLite error as cause.
                helper.writableDatabase
            } catch (e: SQLiteException) {
                throw IllegalStateException("Equalizer database cannot be opened", e)
            }
            return helper
        }
    }
}
