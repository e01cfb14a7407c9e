/*
 * Opens JDBC connections to SQL Server through the jTDS driver, using settings read from
 * ConfigStore. The driver class is loaded at most once per process behind a shared flag, and each
 * public entry point calls cargarDriver before asking DriverManager for a connection.
 * openConnection and withConnection use the saved config. testConnection takes an explicit config,
 * runs SELECT 1, and returns failure as a Result instead of throwing.
 */
package com.sellenor.android.data

import android.util.Log

import java.sql.Connection
import java.sql.DriverManager

/**
 * Gestiona la conexión directa al SQL Server.
 * Usa el driver jTDS.
 */
class SqlServerDataSource(private val configStore: ConfigStore) {

    companion object {
        private const val DRIVER = "net.sourceforge.jtds.jdbc.Driver"
        private const val TAG = "SqlServerDS"

        /**
         * The flag is set only after Class.forName succeeds, so a failed load is tried again on
         * the next call.
         */
        @Volatile
        private var driverCargado = false

        /**
         * Loading the class registers jTDS with DriverManager. A failure is only logged, so a
         * missing driver surfaces later as the getConnection error.
         */
        fun cargarDriver() {
            if (driverCargado) return
            runCatching { Class.forName(DRIVER) }
                .onSuccess {
                    driverCargado = true
                    Log.d(TAG, "Driver jTDS cargado correctamente")
                }
                .onFailure { e ->
                    Log.e(TAG, "Driver jTDS no encontrado — verifica app/libs/jtds-1.3.1.jar", e)
                }
        }
    }

    /** Abre una conexión usando la configuración guardada. */
    fun openConnection(): Connection {
        cargarDriver()
        // Throws IllegalStateException when no config has been stored, so a config must be saved
        // before this is called.
        val cfg = configStore.getConfig()
            ?: throw IllegalStateException("Sin configuración guardada. Configura el servidor primero.")
        return buildConnection(cfg)
    }

    /** Prueba la conexión con una configuración explícita. */
    fun testConnection(config: SqlServerConfig): Result<Unit> = runCatching<Unit> {
        cargarDriver()
        Log.d(TAG, "testConnection iniciado → ${config.host}:${config.port}/${config.database}")
        // use closes the statement and the connection even when the query throws, and runCatching
        // turns any exception into a failed Result.
        buildConnection(config).use { conn ->
            conn.createStatement().use { stmt ->
                stmt.execute("SELECT 1")
            }
        }
        Log.d(TAG, "testConnection exitoso")
    }.onFailure { e ->
        Log.e(TAG, "testConnection FALLÓ: clase=${e::class.java.simpleName} mensaje=${e.message}", e)
    }

    /** Ejecuta un bloque SQL dentro de una conexión gestionada. */
    fun <T> withConnection(block: (Connection) -> T): T =
        openConnection().use(block)

    /**
     * Logs the URL and the user, and rethrows any connection error unchanged after logging its
     * class, message and direct cause.
     */
    private fun buildConnection(cfg: SqlServerConfig): Connection {
        val url = buildUrl(cfg)
        Log.d(TAG, "Conectando con URL: $url")
        Log.d(TAG, "Usuario: ${cfg.user}")
        return try {
            val conn = DriverManager.getConnection(url, cfg.user, cfg.password)
            Log.d(TAG, "Conexión establecida correctamente")
            conn
        } catch (e: Exception) {
            Log.e(TAG, "Error al conectar: clase=${e::class.java.simpleName}", e)
            Log.e(TAG, "Mensaje completo: ${e.message}")
            e.cause?.let { cause ->
                Log.e(TAG, "Causa raíz: ${cause::class.java.simpleName} → ${cause.message}")
            }
            throw e
        }
    }

    private fun buildUrl(cfg: SqlServerConfig): String {
        // Formato jTDS: jdbc:jtds:sqlserver://host:port/database
        return "jdbc:jtds:sqlserver://${cfg.host}:${cfg.port}/${cfg.database}" +
               ";ssl=require;namedPipe=false;loginTimeout=30;socketTimeout=30"
    }
}
