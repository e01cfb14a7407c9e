// Stand-in for the jTDS SQL Server driver, which is not used here: under jTDS's class name it takes the
// app's jdbc:jtds:sqlserver://host:port/database;... URL and hands on to the H2 server listening on that
// host and port (see SqlServerStandIn), database named as typed, in SQL Server mode.
package net.sourceforge.jtds.jdbc

import java.sql.Connection
import java.sql.DriverManager
import java.sql.DriverPropertyInfo
import java.sql.SQLException
import java.util.Properties
import java.util.logging.Logger

class Driver : java.sql.Driver {

    companion object {
        private val URL = Regex("""jdbc:jtds:sqlserver://([^:/;]+)(?::(\d+))?/([^;]+).*""")

        init {
            DriverManager.registerDriver(Driver())
        }
    }

    override fun acceptsURL(url: String?): Boolean = url != null && URL.matches(url)

    override fun connect(url: String?, info: Properties?): Connection? {
        val m = URL.matchEntire(url ?: return null) ?: return null
        val (host, port, database) = m.destructured
        val h2 = "jdbc:h2:tcp://$host:${port.ifEmpty { "1433" }}/mem:$database;IFEXISTS=TRUE;" +
            "MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
        return try {
            org.h2.Driver().connect(h2, info)
        } catch (e: SQLException) {
            // SQL Server's own words for a wrong login or database, which the app translates
            throw when (e.errorCode) {
                28000 -> SQLException("Login failed for user '${info?.getProperty("user")}'.", "28000", e)
                90146, 90149 -> SQLException("Cannot open database \"$database\" requested by the login.", "S1000", e)
                else -> e
            }
        }
    }

    override fun getPropertyInfo(url: String?, info: Properties?): Array<DriverPropertyInfo> = emptyArray()
    override fun getMajorVersion() = 1
    override fun getMinorVersion() = 3
    override fun jdbcCompliant() = false
    override fun getParentLogger(): Logger = Logger.getLogger("net.sourceforge.jtds")
}
