/*
 * Checks a license in two blocking HTTP calls: a GET fetches the channel for the email, then, for
 * an active channel, a POST saves a license with the device serial. Only the first element of each
 * JSON array response is used.
 */
package com.sellenor.android.ui.consultor

import com.sellenor.android.model.Channel
import com.sellenor.android.model.License
import com.google.gson.reflect.TypeToken

/** Devuelve (inactivo, fecha_venc) desde las APIs remotas. Lanza excepción si falla. */


internal suspend fun revalidarLicenciaRemotaCoroutine(
    correo: String,
    model: com.sellenor.android.ui.consultor.ConsultorViewModel
): Pair<Int, String?> {
    val gson = com.google.gson.Gson()
    val client = okhttp3.OkHttpClient.Builder()
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(15, java.util.concurrent.TimeUnit.SECONDS).build()

    // The email is URL-encoded so characters such as @ and + survive in the query.
    val getUrl = "https://api.licencias.example/api/v1/BuscarDatosCanal?login=" +
            java.net.URLEncoder.encode(correo, "UTF-8")
    val getResp = client.newCall(
        okhttp3.Request.Builder().url(getUrl).get().build()
    ).execute()
    val getBody = getResp.body?.string() ?: ""
    android.util.Log.d("LICENCIA_AUTO", "Canal: $getBody")

    val canales: List<Channel> = gson.fromJson(
        getBody, object : TypeToken<List<Channel>>() {}.type
    )
    // An empty channel array throws here.
    val canal = canales.firstOrNull()
        ?: throw Exception("Canal no encontrado")

    // For an inactive channel, returns 1 with the stored expiry, or an empty string, and skips the
    // serial read and the POST.
    if (canal.inactivo == 1) {
        return Pair(1, model.licenciaStore.fechaVenc ?: "")
    }

    val serial = model.repository.getNroSerial()
        .getOrElse { throw Exception("No se pudo leer el serial") }

    // Company and serial are URL-encoded, but id_usuario is inserted as is.
    val postUrl =
        "https://api.licencias.example/api/v1/GuardarLicencia?" +
                "id_usuario=${canal.id_usuario}" +
                "&codsistema=27" +
                "&cliente=${java.net.URLEncoder.encode(canal.empresa, "UTF-8")}" +
                "&serial=${java.net.URLEncoder.encode(serial, "UTF-8")}" +
                "&newversion=1"

    // The POST has an empty body, so every parameter travels in the query string.
    val postResp = client.newCall(
        okhttp3.Request.Builder().url(postUrl)
            .post(okhttp3.RequestBody.create(null, ByteArray(0))).build()
    ).execute()

    val postBody = postResp.body?.string() ?: ""
    android.util.Log.d("LICENCIA_AUTO", "Licencia: $postBody")

    val licencias: List<License> = gson.fromJson(
        postBody, object : TypeToken<List<License>>() {}.type
    )
    // An empty license array throws here.
    val licencia = licencias.firstOrNull()
        ?: throw Exception("Sin respuesta de licencia")

    // fecha_venc is passed through as received and may be null.
    return Pair(licencia.inactivo, licencia.fecha_venc)
}
