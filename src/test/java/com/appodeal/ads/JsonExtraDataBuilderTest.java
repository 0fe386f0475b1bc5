/*
 * Checks that JsonExtraDataBuilder copies the static ExtraData map into a JsonObjectBuilder,
 * keeping nested objects and arrays as JSON.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;

import com.appodeal.ads.modules.common.internal.ext.JsonObjectBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonExtraDataBuilderTest {
    @Test
    public void copiesObjectsArraysAndPlainValues() throws Exception {
        // The map is static and shared, so it is emptied first, leaving only these three entries.
        ExtraData.extraData.clear();
        ExtraData.extraData.put("user", new JSONObject().put("id", 7));
        ExtraData.extraData.put("tags", new JSONArray().put("news"));
        ExtraData.extraData.put("level", 3);
        JsonObjectBuilder builder = new JsonObjectBuilder();
        JsonExtraDataBuilder.instance.invoke(builder);
        assertEquals("{\"user\":{\"id\":7},\"tags\":[\"news\"],\"level\":3}", builder.build().toString());
    }
}
