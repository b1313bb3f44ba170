/*
 * View model for creating a playlist. PlaylistObserver copies each ApiResponse the repository
 * posts into the view model's own liveData.
 */
package com.takwene.masterPackage.view.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.takwene.masterPackage.data.repository.PlaylistRepository
import com.takwene.masterPackage.response.ApiResponse

class CreateNewPlayListDilougViewModel(val repository: PlaylistRepository) : ViewModel() {
    var liveData = MutableLiveData<ApiResponse>()
}

/** Hands each result of the repository on to the view model's LiveData. */
class PlaylistObserver(private val viewModel: CreateNewPlayListDilougViewModel) : Observer<ApiResponse> {
    /**
     * LiveData calls observers on the main thread, so setting value directly is allowed here.
     */
    override fun onChanged(response: ApiResponse?) {
        viewModel.liveData.value = response
    }
}
