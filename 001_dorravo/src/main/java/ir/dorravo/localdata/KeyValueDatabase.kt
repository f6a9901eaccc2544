/*
 * Stores text values by key in an SQLite table named store and reads single values back by table
 * name and key. The schema is at version 2. getValue first checks sqlite_master to confirm the
 * requested table exists, then queries that table's key and value columns. If that query fails
 * with an SQLite error, it deletes the whole database file. Every failure path returns null rather
 * than throwing.
 */
package ir.dorravo.localdata

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import ir.dorravo.utils.log.Mlog
import javax.inject.Inject

internal class KeyValueDatabase @Inject constructor(context: Context, dbName: String) :
    SQLiteOpenHelper(context.applicationContext, dbName, null, 2) {

    /**
     * Resolved from the application context. It is used only to delete the database file after a
     * failed read.
     */
    private val databaseFile = context.applicationContext.getDatabasePath(dbName)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS store ( key TEXT PRIMARY KEY NOT NULL, value TEXT);")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A downgrade, or an upgrade to a version above 1, drops store and recreates it empty, so
        // stored rows are lost.
        when {
            oldVersion > newVersion -> {
                Mlog.error("Utils", "Database onUpgrade called with invalid oldVersion and newVersion")
                db.execSQL("DROP TABLE IF EXISTS store")
                onCreate(db)
            }
            newVersion <= 1 -> {
                // Nothing to migrate
            }
            else -> {
                db.execSQL("DROP TABLE IF EXISTS store")
                onCreate(db)
            }
        }
    }

    /**
     * Synchronized on this instance, so concurrent reads and file deletion never interleave.
     */
    @Synchronized
    fun getValue(tableName: String, key: String): Any? {
        try {
            val tables = readableDatabase.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                arrayOf(tableName)
            )
            // use closes the cursor before the early return. A missing table, or any error in this
            // check, yields null.
            tables.use {
                if (it.count <= 0) {
                    return null
                }
            }
        } catch (t: Throwable) {
            return null
        }

        var cursor: Cursor? = null
        return try {
            try {
                cursor = readableDatabase.query(
                    tableName,
                    arrayOf("key", "value"),
                    "key = ?",
                    arrayOf(key),
                    null,
                    null,
                    null,
                    null,
                ) ?: throw NullPointerException()

                var result: Any? = null
                if (cursor.moveToFirst()) {
                    // Values from store are read as strings. Any other table's value column is
                    // read as a long.
                    result = if (tableName == "store") cursor.getString(1) else cursor.getLong(1)
                }
                result
            } catch (e: Exception) {
                Mlog.error("Utils", "getValue from $tableName failed")
                if (e is SQLiteException || (e as Throwable) is StackOverflowError) {
                    try {
                        // The file is deleted so that the next open goes through onCreate again.
                        databaseFile.delete()
                    } catch (e: SecurityException) {
                        Mlog.error("Utils", "Database delete failed")
                    }
                }
                null
            } finally {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            }
        } catch (t: Throwable) {
            // Catches any Throwable thrown outside the inner handler, for example while closing
            // the cursor.
            null
        }
    }
}
