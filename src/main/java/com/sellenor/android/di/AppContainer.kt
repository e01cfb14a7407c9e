/*
 * Builds the app's shared objects from the application context: the config store, then the data
 * source and repository that depend on it, the licence store, a Retrofit client for the licence
 * service, and a flow that signals logo changes. Construction also starts loading the jTDS driver
 * on an IO coroutine.
 */
package com.sellenor.android.di

import android.content.Context

import com.sellenor.android.data.ConfigStore
import com.sellenor.android.data.LicenciaApi
import com.sellenor.android.data.LicenciaStore
import com.sellenor.android.data.SqlServerDataSource
import com.sellenor.android.data.SqlServerRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppContainer(context: Context) {

    /**
     * Keeps the application context, so the container does not hold on to a shorter-lived Context.
     */
    val appContext: Context = context.applicationContext

    val configStore   = ConfigStore(context.applicationContext)
    val dataSource    = SqlServerDataSource(configStore)
    val repository    = SqlServerRepository(dataSource)
    val licenciaStore = LicenciaStore(context.applicationContext)

    /**
     * Se emite cuando el logo se actualiza.
     */
    val logoActualizadoFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Cliente Retrofit del servicio de licencias.
     */
    val licenciaApi: LicenciaApi = Retrofit.Builder()
        .baseUrl("https://licenses.example/api/v1/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LicenciaApi::class.java)

    /**
     * The scope is not stored, so this load cannot be cancelled. cargarDriver returns early once
     * the driver is loaded, so a concurrent call from openConnection only repeats the load.
     */
    init {
        // Cargar el driver jTDS al arranque en segundo plano
        CoroutineScope(Dispatchers.IO).launch {
            SqlServerDataSource.cargarDriver()
        }
    }
}
