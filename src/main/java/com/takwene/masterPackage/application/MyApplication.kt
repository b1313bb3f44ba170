/*
 * Sets up the app's dependency graph and process-wide state. Kodein.lazy builds the bindings on
 * first use. onCreate stores the application and opens the track database, which PreferenceHelper
 * and MainActivity then read through the companion object.
 */
package com.takwene.masterPackage.application

import android.app.Application
import android.app.NotificationManager
import androidx.lifecycle.MutableLiveData
import app.network.repository.PlayListSettingRepository
import app.viewmodelfactory.PlayListSettingBottomSheetDialogViewModelFactory
import com.takwene.masterPackage.data.AppDatabase
import com.takwene.masterPackage.data.network.ApiService
import com.takwene.masterPackage.data.repository.PlaylistRepository
import com.takwene.masterPackage.utils.Constants
import com.takwene.masterPackage.view.viewModelFactory.CreateNewPlayListDilougViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MyApplication : Application(), KodeinAware {

    override val kodein = Kodein.lazy {
        // A singleton binding means one Retrofit ApiService is shared by every consumer.
        bind<ApiService>() with singleton {
            Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService::class.java)
        }
        bind() from provider { PlaylistRepository(instance()) }
        // A provider builds a new repository on each lookup, so the factory's two instance() calls
        // below get separate repositories, each with its own liveData.
        bind() from provider { PlayListSettingRepository(instance()) }
        bind() from provider { CreateNewPlayListDilougViewModelFactory(instance()) }
        bind() from provider { PlayListSettingBottomSheetDialogViewModelFactory(instance(), instance()) }
    }

    override fun onCreate() {
        super.onCreate()
        // This must be set before anything reaches PreferenceHelper or getNotificationManager,
        // which both read app. Reading it earlier throws, because it is lateinit.
        app = this
        database = AppDatabase(this)
    }

    companion object {
        lateinit var app: MyApplication
        private lateinit var database: AppDatabase
        var User = MutableLiveData<Boolean>()

        fun getDatabase() = database

        fun getNotificationManager() = app.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
}
