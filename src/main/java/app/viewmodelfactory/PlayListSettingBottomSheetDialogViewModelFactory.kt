/*
 * Lets ViewModelProvider build the settings view model with the two repositories Kodein supplies.
 */
package app.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.repository.PlayListSettingRepository
import app.viewmodel.PlayListSettingBottomSheetDialogViewModel

class PlayListSettingBottomSheetDialogViewModelFactory(
    private val deleteListRepository: PlayListSettingRepository,
    private val updateRepository: PlayListSettingRepository
) : ViewModelProvider.Factory {
    /**
     * The settings view model comes back for any requested class, so request only that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        PlayListSettingBottomSheetDialogViewModel(deleteListRepository, updateRepository) as T
}
