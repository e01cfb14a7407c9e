package com.sellenor.android.data

/** Servicio de licencias (Retrofit); la app llama a sus URLs directamente con OkHttp. */
interface LicenciaApi
