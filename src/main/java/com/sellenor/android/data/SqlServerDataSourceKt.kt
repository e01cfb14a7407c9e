@file:JvmName("SqlServerDataSourceKt")

package com.sellenor.android.data

import java.sql.ResultSet

/** Lee columna String garantizando no-null */
fun ResultSet.str(col: String): String = getString(col) ?: ""

/** Lee columna Double garantizando no-null */
fun ResultSet.dbl(col: String): Double = runCatching { getDouble(col) }.getOrDefault(0.0)

/** Lee columna Int garantizando no-null */
fun ResultSet.int(col: String): Int = runCatching { getInt(col) }.getOrDefault(0)

/** Lee columna Boolean garantizando no-null */
fun ResultSet.bool(col: String): Boolean = runCatching { getInt(col) == 1 }.getOrDefault(false)
