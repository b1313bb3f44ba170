/*
 * Data classes that Gson maps to the server's tracks, playlists and request bodies, plus the app's
 * language choices.
 */
package com.takwene.masterPackage.models

/**
 * selected is mutable so LanguageListAdapter can toggle the choice.
 */
data class Language(val name: String, val prefix: String, var selected: Boolean)

data class Track(val trackUid: String, val name: String)

data class Playlist(val id: Int, val name: String)

data class CreateNewPlayListObject(val appId: Int, val language: Int, val name: String, val trackUid: String, val token: String)

data class UpdatePlayListObject(
    val addTracks: List<String>,
    val appId: Int,
    val language: Int,
    val name: String,
    val removeTracks: List<String>,
    val token: String
)

data class RequestStatus(val statusAction: Boolean?)
