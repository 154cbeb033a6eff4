/*
 * Defines the equalizer database schema through the EqualizerDb builder and offers a path that
 * rebuilds it when opening fails. Both entry points are synchronized on the companion, so a
 * rebuild cannot interleave with another createTables call.
 */
package net.fenvaro.eq.bassbooster

import unnamed.AppConfig
import unnamed.DbOptions
import unnamed.EqualizerDb

/**
 * 均衡器数据库的建库入口。
 */
class EqualizerDatabase {
    companion object {
        /** 尝试打开数据库；失败时重新建库建表。 */
        @JvmStatic
        @Synchronized
        fun ensureSchema() {
            try {
                EqualizerDb.open()
            } catch (e: Exception) {
                // Any exception from open, not only a missing schema, leads to a full rebuild.
                createTables()
            }
        }

        @Synchronized
        fun createTables() {
            EqualizerDb
                .newBuilder("acme_equalizer_data.db")
                .setVersion(2)
                .setNewTableName("new_equalizer")
                .setTableName("equalizer")
                .setIdColumn("_ID")
                .setNameColumn("name")
                .setColumns(arrayOf("data1", "data2", "data3", "data4", "data5"))
                .setExtraColumns(arrayOf("data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10"))
                .setDefaults(DbOptions(0))
                .setContext(AppConfig.getInstance().getContext())
                .build()
        }
    }
}
