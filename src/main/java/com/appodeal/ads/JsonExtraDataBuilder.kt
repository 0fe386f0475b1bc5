/*
 * Walks the shared ExtraData map and writes each entry into a JsonObjectBuilder, passing nested
 * JSON objects and arrays to their own builder calls.
 */
package com.appodeal.ads

import com.appodeal.ads.modules.common.internal.ext.JsonObjectBuilder
import org.json.JSONArray
import org.json.JSONObject

/** Copies every extra data entry into the JSON object being built. */
class JsonExtraDataBuilder : (JsonObjectBuilder) -> Unit {
    override fun invoke(builder: JsonObjectBuilder) {
        for ((key, value) in ExtraData.extraData) {
            // JSONObject and JSONArray are matched before the else branch, so only other values
            // reach hasValue.
            when (value) {
                is JSONObject -> builder.hasObject(key, value)
                is JSONArray -> builder.hasArray(key, value)
                else -> builder.hasValue(key, value)
            }
        }
    }

    companion object {
        /**
         * JvmField exposes instance to Java as a static field, so callers share one stateless
         * builder.
         */
        @JvmField
        val instance = JsonExtraDataBuilder()
    }
}
