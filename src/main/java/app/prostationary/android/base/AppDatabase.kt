/*
 * Keeps a single SQLite helper over the app.db file, whose one table maps a post id to an integer
 * flag. CommonDao writes rows through the helper's writable database.
 */
package app.prostationary.android.base

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AppDatabase private constructor(val context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
    private val dao = CommonDao(this)

    override fun onCreate(db: SQLiteDatabase) =
        db.execSQL("CREATE TABLE bookmark (post_id TEXT PRIMARY KEY, flag INTEGER NOT NULL)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun commonDao() = dao

    companion object {
        private var instance: AppDatabase? = null

        /**
         * Reuses the cached helper only while it was built from the same application context;
         * otherwise a new helper is built and replaces the cached one.
         */
        fun getInstance(context: Context): AppDatabase = instance?.takeIf { it.context == context.applicationContext }
            ?: AppDatabase(context.applicationContext).also { instance = it }
    }
}

class CommonDao(private val database: AppDatabase) {
    fun updateBookmark(postIds: List<Any>, flag: Int) = postIds.forEach {
        // INSERT OR REPLACE means a repeated post id overwrites its flag instead of failing on the
        // primary key; each id is stored as its toString text.
        database.writableDatabase.execSQL("INSERT OR REPLACE INTO bookmark (post_id, flag) VALUES (?, ?)", arrayOf<Any>(it.toString(), flag))
    }
}
