/*
 * Gives Gson the full generic type List<License>, so JSON arrays deserialize into License items.
 */
package com.sellenor.android.ui.consultor

import com.sellenor.android.model.License
import com.google.gson.reflect.TypeToken

class LicenseListTypeToken : TypeToken<List<License>>()
