// Stand-in for the shop's SQL Server, which can't be had here: an H2 database in SQL Server mode, seeded
// with the shop tables the app reads (seed.sql), served over TCP on 127.0.0.1 at the given port. The
// jTDS stand-in driver (net.sourceforge.jtds.jdbc.Driver) connects the app to it.
package com.sellenor.stubs

import java.sql.Connection
import java.sql.DriverManager
import org.h2.tools.RunScript
import org.h2.tools.Server

class SqlServerStandIn(port: Int, database: String = "sellenor") : AutoCloseable {

    companion object {
        const val USUARIO = "sa"
        const val CLAVE = "sellenor"

        /** stubs/sqlserver.sh: PORT [DATABASE] */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrElse(0) { "1433" }.toInt()
            val database = args.getOrElse(1) { "sellenor" }
            SqlServerStandIn(port, database)
            println("SQL Server stand-in on 127.0.0.1:$port, database $database, user $USUARIO / $CLAVE")
            Thread.currentThread().join()
        }
    }

    // Kept open so that the in-memory database lives as long as the stand-in; IGNORECASE compares
    // text as SQL Server's default collation does
    private val conexion: Connection = DriverManager.getConnection(
        "jdbc:h2:mem:$database;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE",
        USUARIO, CLAVE
    )
    private val server: Server

    init {
        javaClass.getResourceAsStream("/seed.sql")!!.reader().use { RunScript.execute(conexion, it) }
        server = Server.createTcpServer("-tcpPort", port.toString()).start()
    }

    override fun close() {
        server.stop()
        conexion.createStatement().use { it.execute("SHUTDOWN") }
    }
}
