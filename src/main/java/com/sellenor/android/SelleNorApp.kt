package com.sellenor.android

import android.app.Application
import com.sellenor.android.di.AppDependencies

/**
 * Application principal del SelleNor Android.
 *
 * Inicializa el contenedor de dependencias al arrancar la app.
 */
class SelleNorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must run before any composable reads AppDependencies.container.
        AppDependencies.init(this)
    }
}
