/*
 * Each method returns an unsent Call that the caller enqueues. Gson converts request bodies and
 * answers to and from the model classes.
 */
package com.takwene.masterPackage.data.network

import com.takwene.masterPackage.models.CreateNewPlayListObject
import com.takwene.masterPackage.models.Playlist
import com.takwene.masterPackage.models.RequestStatus
import com.takwene.masterPackage.models.Track
import com.takwene.masterPackage.models.UpdatePlayListObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/** The playlist server's API, at Constants.BASE_URL. */
interface ApiService {
    @GET("tracks")
    fun getTracks(): Call<List<Track>>

    @GET("playlists")
    fun getPlayLists(@Query("token") token: String): Call<List<Playlist>>

    @POST("playlists")
    fun createPlayList(@Body createNewPlayListObject: CreateNewPlayListObject): Call<RequestStatus>

    /**
     * The playlist id goes in the query string and the changes go in the JSON body.
     */
    @PUT("playlists")
    fun updatePlayList(@Query("id") playListId: Int, @Body updatePlayListObject: UpdatePlayListObject): Call<RequestStatus>

    /**
     * Every argument becomes a query parameter. For example, deletePlayList("a", 1, "en",
     * "user-token") requests DELETE playlists?appId=a&id=1&language=en&token=user-token.
     */
    @DELETE("playlists")
    fun deletePlayList(
        @Query("appId") appId: String,
        @Query("id") playListId: Int,
        @Query("language") language: String,
        @Query("token") token: String
    ): Call<RequestStatus>
}
