package ir.dorravo.utils

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import ir.dorravo.internal.log.Mlog

/**
 * Storage utils to store key-value pairs based on SQLLite.
 */
internal class DBUtils(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * This is the path of the file this helper opens. delete() removes the whole file rather than
     * dropping tables.
     */
    private val file = context.applicationContext.getDatabasePath(DATABASE_NAME)

    /**
     * Delete metrix database file.
     */
    private fun delete() {
        try {
            file.delete()
        } catch (e: SecurityException) {
            Mlog.error("Utils", "Database delete failed")
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_STORE_TABLE)
    }

    /**
     * onUpgrade is safe from any migration because we don't have
     * any idea about future database schema.
     * Here is a simple rule: We never do migration! We reset our database.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Downgrades log an error and reset. An upgrade whose newVersion is 1 or below keeps the
        // data. Any other upgrade drops and recreates the store table.
        when {
            oldVersion > newVersion -> {
                Mlog.error("Utils", "Database onUpgrade called with invalid oldVersion and newVersion")
                resetDatabase(db)
                return
            }
            newVersion <= 1 -> return
            else -> resetDatabase(db)
        }
    }

    /**
     * Drops the store table and creates it again.
     */
    private fun resetDatabase(db: SQLiteDatabase) {
        // Only the string table is dropped and recreated. long_store is never created by this
        // helper, so reads from it return null unless that table already exists.
        db.execSQL("DROP TABLE IF EXISTS store")
        onCreate(db)
    }

    /**
     * Get long value of specific key from Long table. If key doesn't exist, it will return null.
     */
    @Synchronized
    private fun getLongValue(key: String): Long? {
        // The cast relies on getValueFromDb reading every table other than store with getLong.
        return getValueFromTable(LONG_STORE_TABLE_NAME, key) as Long?
    }

    /**
     * Get string value of specific key from String table. If key doesn't exist, it will return null.
     */
    @Synchronized
    private fun getValue(key: String): String? {
        return getValueFromTable(STORE_TABLE_NAME, key) as String?
    }

    @Synchronized
    private fun getValueFromTable(table: String, key: String): Any? {
        return getValueFromDb(table, key)
    }

    @Synchronized
    private fun getValueFromDb(table: String, key: String): Any? {
        var value: Any? = null
        var cursor: Cursor? = null
        try {
            // Checking the table first turns a missing table, such as long_store, into null
            // instead of a query exception.
            val database = readableDatabase ?: return null
            if (!tableExist(database, table)) return null
            try {
                cursor = database.query(table, arrayOf(KEY_FIELD, VALUE_FIELD), "$KEY_FIELD = ?", arrayOf(key), null, null, null, null)
                if (cursor.moveToFirst()) {
                    // Column 1 is VALUE_FIELD, following the projection order above. Only the
                    // store table is read as text, and every other table as long.
                    value = if (table == STORE_TABLE_NAME) cursor.getString(1) else cursor.getLong(1)
                }
            } catch (e: Exception) {
                Mlog.error("Utils", "getValue from $table failed")
                // A SQLite error deletes the whole database file, and this call still returns
                // null.
                if (e is SQLiteException) {
                    delete()
                }
            }
        } catch (t: Throwable) {
            // Any other failure leaves the value as read so far
        } finally {
            try {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            } catch (t: Throwable) {
                // A failed close does not change the result
            }
        }
        return value
    }

    private fun tableExist(db: SQLiteDatabase, tableName: String): Boolean {
        // A bound parameter carries the table name. Any row at all means the table exists.
        val tableExistQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?"
        val cursor = db.rawQuery(tableExistQuery, arrayOf(tableName))
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.close()
                return true
            }
            cursor.close()
        }
        return false
    }

    /**
     * Get String value of specific key from String table. If key doesn't exist, it will return default value.
     */
    fun getStringValue(key: String, defaultValue: String?): String? {
        // Missing keys and runtime failures both yield defaultValue, so callers cannot tell them
        // apart.
        return try {
            getValue(key) ?: defaultValue
        } catch (e: RuntimeException) {
            defaultValue
        }
    }

    /**
     * Get Int value of specific key from Long table. If key doesn't exist, it will return default value.
     */
    fun getIntValue(key: String, defaultValue: Int): Int {
        return try {
            // toInt() keeps only the low 32 bits, e.g. 4294967297L becomes 1.
            getLongValue(key)?.toInt() ?: defaultValue
        } catch (e: RuntimeException) {
            defaultValue
        }
    }

    companion object {
        /**
         * Any increase triggers onUpgrade, which drops and recreates the store table because
         * newVersion is above 1.
         */
        private const val DATABASE_VERSION = 2
        private const val DATABASE_NAME = "ir.dorravo.sdk"
        private const val STORE_TABLE_NAME = "store"
        private const val LONG_STORE_TABLE_NAME = "long_store"
        private const val KEY_FIELD = "key"
        private const val VALUE_FIELD = "value"
        private const val CREATE_STORE_TABLE = "CREATE TABLE IF NOT EXISTS $STORE_TABLE_NAME ( $KEY_FIELD TEXT PRIMARY KEY NOT NULL, $VALUE_FIELD TEXT);"
    }
}
