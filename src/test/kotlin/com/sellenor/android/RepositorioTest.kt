/*
 * Calls the app's repository directly against the seeded test database: lookups by code, barcode
 * and description, the search log's ranking, the single configuration row, and failure without a
 * saved or a live connection.
 */
package com.sellenor.android

import com.sellenor.android.data.ApiConstants
import com.sellenor.android.model.SelleNorConfigRemota
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The repository against the SQL Server stand-in, through the app's own AppContainer. */
class RepositorioTest : KioskoTest() {

    /**
     * A getter, so each test reads the container made new before it.
     */
    private val repo get() = container.repository

    @Test
    fun buscaPorCodigoYPorBarrasConExistenciaYFactor() = runBlocking {
        conectar()
        val porCodigo = repo.buscarProducto("ARZ001").getOrThrow()!!
        assertEquals(150.0, porCodigo.existen, 0.0)
        assertEquals(40.0, porCodigo.factorConf, 0.0)
        assertEquals("ARZ001", repo.buscarProducto("7591234567890").getOrThrow()!!.codProd)
        // An unknown code is a success holding null, not a failure.
        assertNull(repo.buscarProducto("NOEXISTE").getOrThrow())
        assertEquals(listOf("ARZ001", "ARZ002"), repo.buscarPorDescripcion("arroz").getOrThrow().map { it.codProd })
        assertEquals("1234", repo.getAdminClave().getOrThrow())
        assertEquals("SN-2024-0001", repo.getNroSerial().getOrThrow())
    }

    @Test
    fun elLogDaLosMasConsultadosPrimero() = runBlocking {
        conectar()
        repo.crearTablaLogSiNoExiste().getOrThrow()
        // Called twice to show that creating an existing table does nothing and doesn't fail.
        repo.crearTablaLogSiNoExiste().getOrThrow()
        for (cod in listOf("HAR001", "ARZ001", "REF024", "ARZ001", "REF024", "ARZ001")) {
            repo.registrarLogBusqueda(ApiConstants.LOG_TIPO_BARRAS, cod, "Producto $cod", 2.5).getOrThrow()
        }
        val top = repo.getTopProductos().getOrThrow()
        // Of the six searches, ARZ001 comes three times, REF024 twice and HAR001 once, so the
        // ranking counts are 3, 2 and 1, largest first.
        assertEquals(listOf("ARZ001" to 3, "REF024" to 2, "HAR001" to 1), top.map { it.codProd to it.cantConsultas })
    }

    @Test
    fun laFilaDeConfiguracionSeCreaYSeActualiza() = runBlocking {
        conectar()
        repo.crearTablaConfigSiNoExiste().getOrThrow()
        // A new table holds no row, so null comes back.
        assertNull(repo.getConfigRemota().getOrThrow())
        repo.saveConfigRemota(SelleNorConfigRemota(nota = "Primera", logoBase64 = "iVBORw0KGgo=")).getOrThrow()
        val segunda = SelleNorConfigRemota(mostrarPrecio3 = true, temaIndex = 7, nota = "Segunda", timerSegundos = 12)
        repo.saveConfigRemota(segunda).getOrThrow()
        // The second save replaces the whole row: segunda leaves logoBase64 at its default, and
        // the equality holds only if the first logo does not carry over.
        assertEquals(segunda, repo.getConfigRemota().getOrThrow())
    }

    @Test
    fun sinConexionLasConsultasFallan() = runBlocking {
        // Before anything is saved, the query fails with this message instead of trying to
        // connect.
        assertTrue(repo.buscarProducto("ARZ001").exceptionOrNull()!!.message!!.contains("Sin configuración guardada"))
        conectar()
        // Once the server stops, a query through the saved connection fails.
        detenerSqlServerAhora()
        assertTrue(repo.getTopProductos().isFailure)
    }
}
