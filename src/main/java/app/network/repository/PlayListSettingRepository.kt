package app.network.repository

import androidx.lifecycle.MutableLiveData
import com.takwene.masterPackage.data.network.ApiService
import com.takwene.masterPackage.data.repository.failureCode
import com.takwene.masterPackage.models.RequestStatus
import com.takwene.masterPackage.models.UpdatePlayListObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The result of an update or delete: 200 done, 123 server not found, 124 something went wrong. */
data class PlayListResult(val returnCode: Int)

/** Updates and deletes playlists; liveData gets each result. */
class PlayListSettingRepository(val apiService: ApiService) {
    var liveData = MutableLiveData<PlayListResult>()

    fun updatePlayList(playListId: Int, updatePlayListObject: UpdatePlayListObject) =
        apiService.updatePlayList(playListId, updatePlayListObject).enqueue(DeletePlayListCallback(this))
}

/** Posts the result of a delete (or update) call to the repository's liveData. */
class DeletePlayListCallback(private val repository: PlayListSettingRepository) : Callback<RequestStatus> {
    override fun onResponse(call: Call<RequestStatus>, response: Response<RequestStatus>) =
        repository.liveData.postValue(PlayListResult(if (response.isSuccessful) 200 else 124))

    override fun onFailure(call: Call<RequestStatus>, t: Throwable) =
        repository.liveData.postValue(PlayListResult(failureCode(t)))
}
