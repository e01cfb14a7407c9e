/*
 * Holds one immutable record of seventeen values, five integers and twelve strings, with value
 * equality, hashing, copy and destructuring generated by the data class.
 */
package com.sellenor.android.model

data class Channel(
    val id_usuario: Int,
    val id_tdoc: Int,
    val documento: String,
    val nombre: String,
    val login: String,
    val mail: String,
    val telefonocel: String,
    val fecha: String,
    val token_contra: String,
    val puntos: Int,
    val inactivo: Int,
    val tiporif: Int,
    val rif: String,
    val empresa: String,
    val emailemp: String,
    val telefonoemp: String,
    val direccion: String
)
