package shir.film.v1.download

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.download.DownloadDao

/** The Room database that holds the `downloads` table; one instance per process. */
abstract class AppDatabase : RoomDatabase() {

    abstract fun downloadDao(): DownloadDao

    companion object {
        @Volatile
        private var database: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase = database ?: synchronized(this) {
            database ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "downloads.db")
                .build().also { database = it }
        }

        fun getInstance(context: Context): AppDatabase = getDatabase(context)

        /** Callers that reach the database as `AppDatabase.instance.getDatabase(context)`. */
        val instance get() = this
    }
}

/**
 * What Room's annotation processor would write for AppDatabase: the DAO has no Room annotations
 * (it is written out by hand), so this implementation is written by hand too, with the schema that
 * DownloadStatement's SQL and DownloadQueryCallable read. Room's builder finds it by this name.
 */
class AppDatabase_Impl : AppDatabase() {

    private val dao by lazy { DownloadDao(this) }

    override fun downloadDao(): DownloadDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = object : SupportSQLiteOpenHelper.Callback(SCHEMA_VERSION) {
            override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL(CREATE_DOWNLOADS)

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

            override fun onOpen(db: SupportSQLiteDatabase) {
                // As a generated implementation does: Room checks this field to tell that the
                // database is open, and the tracker then keeps DownloadActivity's rows current.
                @Suppress("DEPRECATION")
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, "downloads")

    override fun clearAllTables() {
        openHelper.writableDatabase.execSQL("DELETE FROM `downloads`")
    }

    private companion object {
        const val SCHEMA_VERSION = 1
        const val CREATE_DOWNLOADS = "CREATE TABLE IF NOT EXISTS `downloads` (`downloadId` INTEGER NOT NULL, " +
            "`notificationId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `fileUrl` TEXT NOT NULL, " +
            "`progress` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, " +
            "`totalBytes` INTEGER NOT NULL, `downloadSpeed` TEXT NOT NULL, PRIMARY KEY(`downloadId`))"
    }
}
