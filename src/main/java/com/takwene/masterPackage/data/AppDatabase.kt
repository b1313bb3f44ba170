package com.takwene.masterPackage.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.takwene.masterPackage.models.Track

/**
 * Caches the track list MainActivity shows, so that it is fetched from the server only while
 * the cache is empty.
 */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE tracks (trackUid TEXT, name TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getTracks(): List<Track> = readableDatabase.rawQuery("SELECT trackUid, name FROM tracks", null).use {
        val tracks = ArrayList<Track>()
        while (it.moveToNext()) tracks.add(Track(it.getString(0), it.getString(1)))
        tracks
    }

    fun saveTracks(tracks: List<Track>) = tracks.forEach {
        writableDatabase.execSQL("INSERT INTO tracks VALUES (?, ?)", arrayOf(it.trackUid, it.name))
    }

    fun clear() = writableDatabase.execSQL("DELETE FROM tracks")
}
