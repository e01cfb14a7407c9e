/*
 * Gives Gson the full generic type List<Channel>, so JSON arrays deserialize into Channel items.
 */
package com.sellenor.android.ui.consultor

import com.sellenor.android.model.Channel
import com.google.gson.reflect.TypeToken

class ChannelListTypeToken : TypeToken<List<Channel>>()
