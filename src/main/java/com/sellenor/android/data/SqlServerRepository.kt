/*
 * Runs the kiosk's SQL queries, each through io, which moves to Dispatchers.IO, borrows a
 * connection from dataSource.withConnection and turns the outcome or exception into a Result by
 * way of runIoLogged under the operation's name. Small Connection extensions bind parameters by
 * position, read every row into a list and close statements and result sets with use. Product
 * lookups share SELECT_PRODUCTO and map rows with producto(). SelleNor_Config is treated as a
 * single row with Id 1, written by UPDATE with an INSERT fallback. The app's own tables are only
 * created when INFORMATION_SCHEMA has no table of that name, and queries on them fail on the
 * server until they exist.
 */
package com.sellenor.android.data

import com.sellenor.android.model.Producto
import com.sellenor.android.model.ProductoConsultado
import com.sellenor.android.model.SelleNorConfigRemota
import java.sql.Connection
import java.sql.ResultSet
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Consultas al SQL Server de la tienda: productos (SAPROD, SAEXIS, SACODBAR), configuración de la
 * empresa (SACONF), usuarios (SSUSRS) y las tablas propias SelleNor_Log y SelleNor_Config.
 * Cada llamada corre en IO y devuelve un Result.
 */
class SqlServerRepository(private val dataSource: SqlServerDataSource) {

    /**
     * Callers append their own WHERE and ORDER BY to this text. TOP 50 caps every product search.
     * Stock is summed over all SAEXIS rows of the product, and ISNULL turns "no rows" into 0.
     * Factor comes from the first SACONF row and is the same for every product.
     */
    private companion object {
        const val SELECT_PRODUCTO = """
            SELECT TOP 50 P.CodProd, P.Descrip, P.Precio1, P.Precio2, P.Precio3,
                   P.PrecioU, P.PrecioU2, P.PrecioU3, P.EsExento, P.EsEmpaque,
                   ISNULL((SELECT SUM(E.Existen)  FROM SAEXIS E WHERE E.CodProd = P.CodProd), 0) AS Existen,
                   ISNULL((SELECT SUM(E.ExUnidad) FROM SAEXIS E WHERE E.CodProd = P.CodProd), 0) AS ExUnidad,
                   (SELECT TOP 1 C.Factor FROM SACONF C) AS Factor
            FROM SAPROD P"""

        /**
         * The order here must match the valores list in saveConfigRemota position by position,
         * because both the SET and the INSERT column lists are built from it and parameters are
         * bound by index; both lists hold 18 entries.
         */
        val COLUMNAS_CONFIG = listOf(
            "MostrarPrecio1", "MostrarPrecio2", "MostrarPrecio3", "MostrarExistencia", "BdEnDolares",
            "MostrarPrecioU1", "MostrarPrecioU2", "MostrarPrecioU3", "MostrarExUnidad",
            "BusquedaDescripcion", "TemaIndex", "Nota", "Instagram", "TimerSegundos", "LogoBase64",
            "SaludoVozHabilitado", "SaludoVozFrase", "LogoTieneFondo"
        )
    }

    /**
     * Every public method goes through here, so no JDBC call runs on the caller's dispatcher and
     * errors come back as a failed Result instead of being thrown.
     */
    private suspend fun <T> io(op: String, block: (Connection) -> T): Result<T> =
        withContext(Dispatchers.IO) { runIoLogged(op) { dataSource.withConnection(block) } }

    /**
     * Matches on TABLE_NAME only, so a table with this name in any schema the connection can see
     * counts as existing.
     */
    private fun Connection.existeTabla(nombre: String): Boolean =
        prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?").use { st ->
            st.setString(1, nombre)
            // An empty result or a count of 0 both give false.
            st.executeQuery().use { rs -> rs.next() && rs.getInt(1) > 0 }
        }

    private fun Connection.crearTabla(nombre: String, columnas: String) {
        // Does nothing if the table exists, so an existing table with different columns is left
        // unchanged.
        if (!existeTabla(nombre)) createStatement().use { it.execute("CREATE TABLE $nombre ($columnas)") }
    }

    /**
     * Parameters are bound from index 1 in vararg order with setObject. fila runs once per row,
     * and a query that returns no rows gives an empty list.
     */
    private fun <T> Connection.consultar(sql: String, vararg params: Any?, fila: (ResultSet) -> T): List<T> =
        prepareStatement(sql).use { st ->
            params.forEachIndexed { i, p -> st.setObject(i + 1, p) }
            st.executeQuery().use { rs -> buildList { while (rs.next()) add(fila(rs)) } }
        }

    /**
     * Returns the affected row count; saveConfigRemota relies on it being 0 when the UPDATE
     * matched nothing.
     */
    private fun Connection.actualizar(sql: String, params: List<Any?>): Int =
        prepareStatement(sql).use { st ->
            params.forEachIndexed { i, p -> st.setObject(i + 1, p) }
            st.executeUpdate()
        }

    /**
     * A Factor that is 0, negative or not a number fails takeIf and becomes 1.0; for example, 36.5
     * is kept and 0.0 becomes 1.0.
     */
    private fun ResultSet.producto() = Producto(
        codProd    = str("CodProd"),
        descrip    = str("Descrip"),
        precio1    = dbl("Precio1"),
        precio2    = dbl("Precio2"),
        precio3    = dbl("Precio3"),
        precioU    = dbl("PrecioU"),
        precioU2   = dbl("PrecioU2"),
        precioU3   = dbl("PrecioU3"),
        existen    = dbl("Existen"),
        exUnidad   = dbl("ExUnidad"),
        factorConf = dbl("Factor").takeIf { it > 0.0 } ?: 1.0,
        esExento   = bool("EsExento"),
        esEmpaque  = bool("EsEmpaque")
    )

    // ── Tablas propias ────────────────────────────────────────────────────

    suspend fun crearTablaLogSiNoExiste(): Result<Unit> = io("crearTablaLogSiNoExiste") { conn ->
        conn.crearTabla(
            "SelleNor_Log",
            "Id INT IDENTITY(1,1) PRIMARY KEY, Tipo VARCHAR(20), CodProd VARCHAR(30), Descrip VARCHAR(120), " +
                "Precio1 FLOAT, Precio2 FLOAT, Precio3 FLOAT, Cantidad INT, Fecha DATETIME DEFAULT GETDATE()"
        )
    }

    /**
     * Id has no IDENTITY, so every write must supply it; saveConfigRemota always uses 1.
     */
    suspend fun crearTablaConfigSiNoExiste(): Result<Unit> = io("crearTablaConfigSiNoExiste") { conn ->
        conn.crearTabla(
            "SelleNor_Config",
            "Id INT PRIMARY KEY, MostrarPrecio1 BIT, MostrarPrecio2 BIT, MostrarPrecio3 BIT, " +
                "MostrarExistencia BIT, BdEnDolares BIT, MostrarPrecioU1 BIT, MostrarPrecioU2 BIT, " +
                "MostrarPrecioU3 BIT, MostrarExUnidad BIT, BusquedaDescripcion BIT, TemaIndex INT, " +
                "Nota NVARCHAR(500), Instagram NVARCHAR(100), TimerSegundos INT, LogoBase64 NVARCHAR(MAX), " +
                "SaludoVozHabilitado BIT, SaludoVozFrase NVARCHAR(200), LogoTieneFondo BIT"
        )
    }

    /**
     * TOP 1 without ORDER BY reads whichever row the server returns first, and an empty table
     * gives null. LogoBase64 is read with plain getString, so it stays null when the column is
     * NULL.
     */
    suspend fun getConfigRemota(): Result<SelleNorConfigRemota?> = io("getConfigRemota") { conn ->
        conn.consultar("SELECT TOP 1 * FROM SelleNor_Config") { rs ->
            SelleNorConfigRemota(
                mostrarPrecio1      = rs.bool("MostrarPrecio1"),
                mostrarPrecio2      = rs.bool("MostrarPrecio2"),
                mostrarPrecio3      = rs.bool("MostrarPrecio3"),
                mostrarExistencia   = rs.bool("MostrarExistencia"),
                bdEnDolares         = rs.bool("BdEnDolares"),
                mostrarPrecioU1     = rs.bool("MostrarPrecioU1"),
                mostrarPrecioU2     = rs.bool("MostrarPrecioU2"),
                mostrarPrecioU3     = rs.bool("MostrarPrecioU3"),
                mostrarExUnidad     = rs.bool("MostrarExUnidad"),
                busquedaDescripcion = rs.bool("BusquedaDescripcion"),
                temaIndex           = rs.int("TemaIndex"),
                nota                = rs.str("Nota"),
                instagram           = rs.str("Instagram"),
                timerSegundos       = rs.int("TimerSegundos"),
                logoBase64          = rs.getString("LogoBase64"),
                saludoVozHabilitado = rs.bool("SaludoVozHabilitado"),
                saludoVozFrase      = rs.str("SaludoVozFrase"),
                logoTieneFondo      = rs.bool("LogoTieneFondo")
            )
        }.firstOrNull()
    }

    /** Actualiza la fila única (Id = 1) de SelleNor_Config, o la inserta si la tabla está vacía. */
    suspend fun saveConfigRemota(cfg: SelleNorConfigRemota): Result<Unit> = io("saveConfigRemota") { conn ->
        val valores = listOf(
            cfg.mostrarPrecio1, cfg.mostrarPrecio2, cfg.mostrarPrecio3, cfg.mostrarExistencia,
            cfg.bdEnDolares, cfg.mostrarPrecioU1, cfg.mostrarPrecioU2, cfg.mostrarPrecioU3,
            cfg.mostrarExUnidad, cfg.busquedaDescripcion, cfg.temaIndex, cfg.nota, cfg.instagram,
            cfg.timerSegundos, cfg.logoBase64, cfg.saludoVozHabilitado, cfg.saludoVozFrase,
            cfg.logoTieneFondo
        )
        // With the default ", " separator this gives "MostrarPrecio1 = ?, MostrarPrecio2 = ?, …"
        // for all 18 columns.
        val set = COLUMNAS_CONFIG.joinToString { "$it = ?" }
        // If no row has Id 1, the UPDATE affects 0 rows and an INSERT follows with a literal Id of
        // 1 and 18 placeholders, built as "1, ?, ?, …" by repeat. Both statements bind the same
        // valores list.
        if (conn.actualizar("UPDATE SelleNor_Config SET $set WHERE Id = 1", valores) == 0) {
            conn.actualizar(
                "INSERT INTO SelleNor_Config (Id, ${COLUMNAS_CONFIG.joinToString()}) " +
                    "VALUES (1${", ?".repeat(COLUMNAS_CONFIG.size)})",
                valores
            )
        }
    }

    // ── Tienda ────────────────────────────────────────────────────────────

    suspend fun getNroSerial(): Result<String> = io("getNroSerial") { conn ->
        conn.consultar("SELECT TOP 1 NroSerial FROM SACONF") { it.str("NroSerial") }.firstOrNull() ?: ""
    }

    /** Busca por código de producto o por código de barras (SACODBAR). */
    suspend fun buscarProducto(codigo: String): Result<Producto?> = io("buscarProducto") { conn ->
        conn.consultar(
            "$SELECT_PRODUCTO WHERE P.CodProd = ? OR P.CodProd IN (SELECT B.CodProd FROM SACODBAR B WHERE B.CodBar = ?)",
            codigo, codigo
        ) { it.producto() }.firstOrNull()
    }

    /**
     * The text is wrapped in % for a contains match, and any % or _ it holds also act as LIKE
     * wildcards. Empty text becomes "%%" and matches every product, which TOP 50 then caps,
     * ordered by description.
     */
    suspend fun buscarPorDescripcion(texto: String): Result<List<Producto>> = io("buscarPorDescripcion") { conn ->
        conn.consultar("$SELECT_PRODUCTO WHERE P.Descrip LIKE ? ORDER BY P.Descrip", "%$texto%") { it.producto() }
    }

    /**
     * Fecha is set by the server with GETDATE(), not by the device clock. Precio2 and Precio3
     * default to 0.0 and Cantidad to 1 when the caller leaves them out.
     */
    suspend fun registrarLogBusqueda(
        tipo: String,
        codProd: String,
        descrip: String,
        precio1: Double,
        precio2: Double = 0.0,
        precio3: Double = 0.0,
        cantidad: Int = 1
    ): Result<Unit> = io("registrarLogBusqueda") { conn ->
        conn.actualizar(
            "INSERT INTO SelleNor_Log (Tipo, CodProd, Descrip, Precio1, Precio2, Precio3, Cantidad, Fecha) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, GETDATE())",
            listOf(tipo, codProd, descrip, precio1, precio2, precio3, cantidad)
        )
    }

    /** Los 50 productos más consultados del log, el más consultado primero. */
    suspend fun getTopProductos(): Result<List<ProductoConsultado>> = io("getTopProductos") { conn ->
        val fmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        // Groups log rows by CodProd and orders them by number of lookups, breaking ties by the
        // most recent Fecha. Descrip and Precio1 are MAX values per group, so they can come from
        // different rows. A NULL FechaUltima becomes "".
        conn.consultar(
            "SELECT TOP 50 CodProd, MAX(Descrip) AS Descrip, MAX(Precio1) AS Precio1, " +
                "COUNT(*) AS CantConsultas, MAX(Fecha) AS FechaUltima " +
                "FROM SelleNor_Log GROUP BY CodProd ORDER BY COUNT(*) DESC, MAX(Fecha) DESC"
        ) { rs ->
            ProductoConsultado(
                codProd             = rs.str("CodProd"),
                descrip             = rs.getString("Descrip"),
                precio1             = rs.dbl("Precio1"),
                cantConsultas       = rs.int("CantConsultas"),
                fechaUltimaConsulta = rs.getTimestamp("FechaUltima")?.let { fmt.format(it) } ?: ""
            )
        }
    }

    /** Clave del usuario administrador 001 (SSUSRS). */
    suspend fun getAdminClave(): Result<String?> = io("getAdminClave") { conn ->
        conn.consultar("SELECT Clave FROM SSUSRS WHERE CodUsua = ?", "001") { it.getString("Clave") }.firstOrNull()
    }
}
