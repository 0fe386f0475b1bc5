// Stand-in for the Appodeal SDK's ExtraData: the extra data the app set, by key.
package com.appodeal.ads;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExtraData {
    /** JSON objects, JSON arrays or plain values. */
    public static final Map<String, Object> extraData = new LinkedHashMap<>();
}
