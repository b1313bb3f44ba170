package com.takwene.masterPackage.data.repository

import androidx.lifecycle.MutableLiveData
import com.takwene.masterPackage.data.network.ApiService
import com.takwene.masterPackage.models.RequestStatus
import com.takwene.masterPackage.response.ApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.ConnectException
import java.net.UnknownHostException

class PlaylistRepository(val apiService: ApiService) {
    var liveData = MutableLiveData<ApiResponse>()
}

// 123 when the server cannot be reached, 124 for any other failure
fun failureCode(t: Throwable) = if (t is ConnectException || t is UnknownHostException) 123 else 124

/**
 * Posts the server's answer to a new playlist: 200 with its RequestStatus, or 123/124 with
 * statusAction true, so that the dialog reports the failure.
 */
class PlaylistRemoteCallback(private val repository: PlaylistRepository) : Callback<RequestStatus> {
    override fun onResponse(call: Call<RequestStatus>, response: Response<RequestStatus>) =
        repository.liveData.postValue(
            if (response.isSuccessful) ApiResponse(200, response.body()) else ApiResponse(124, RequestStatus(true))
        )

    override fun onFailure(call: Call<RequestStatus>, t: Throwable) =
        repository.liveData.postValue(ApiResponse(failureCode(t), RequestStatus(true)))
}
