/*
 * Relays the two settings repositories' results to the screen. DeletePlayListObserver copies each
 * delete result into deleteLiveData, and UpdatePlayListObserver copies each update result into
 * liveData, so delete and update answers arrive on separate LiveData.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.network.repository.PlayListResult
import app.network.repository.PlayListSettingRepository

class PlayListSettingBottomSheetDialogViewModel(
    val deleteListRepository: PlayListSettingRepository,
    val updateRepository: PlayListSettingRepository
) : ViewModel() {
    var deleteLiveData = MutableLiveData<PlayListResult>()
    var liveData = MutableLiveData<PlayListResult>()
}

/** Hands each delete result on to the view model's deleteLiveData. */
class DeletePlayListObserver(private val viewModel: PlayListSettingBottomSheetDialogViewModel) : Observer<PlayListResult> {
    /**
     * LiveData calls observers on the main thread, so setting value directly is allowed here.
     */
    override fun onChanged(result: PlayListResult?) {
        viewModel.deleteLiveData.value = result
    }
}

/** Hands each update result on to the view model's liveData. */
class UpdatePlayListObserver(private val viewModel: PlayListSettingBottomSheetDialogViewModel) : Observer<PlayListResult> {
    override fun onChanged(result: PlayListResult?) {
        viewModel.liveData.value = result
    }
}
