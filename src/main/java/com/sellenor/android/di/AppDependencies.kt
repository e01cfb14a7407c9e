/*
 * Holds one process-wide AppContainer, which init must create before container is read; reading it
 * earlier throws IllegalStateException.
 */
package com.sellenor.android.di

import android.content.Context

object AppDependencies {
    private var _container: AppContainer? = null

    val container: AppContainer
        get() = checkNotNull(_container) {
            "AppContainer no inicializado. Llama a AppDependencies.init() en Application.onCreate()"
        }

    fun init(context: Context) {
        if (_container == null) _container = AppContainer(context)
    }
}
