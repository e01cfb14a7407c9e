package com.sellenor.android.data

/** Datos de conexión al SQL Server; el puerto se guarda como texto ("1433" por defecto). */
data class SqlServerConfig(
    val host: String,
    val port: String,
    val database: String,
    val user: String,
    val password: String
)
