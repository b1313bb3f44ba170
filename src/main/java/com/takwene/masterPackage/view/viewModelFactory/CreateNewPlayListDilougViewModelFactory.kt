/*
 * Lets ViewModelProvider build the create-playlist view model around the repository Kodein
 * supplies.
 */
package com.takwene.masterPackage.view.viewModelFactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.takwene.masterPackage.data.repository.PlaylistRepository
import com.takwene.masterPackage.view.viewModel.CreateNewPlayListDilougViewModel

class CreateNewPlayListDilougViewModelFactory(private val repository: PlaylistRepository) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so the unchecked cast only fits requests for that view model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = CreateNewPlayListDilougViewModel(repository) as T
}
