/*
 * Checks JsonUtils conversions between JSONObject and plain maps and lists, extraction of typed
 * maps, and deep equality. Integers come out as Long and decimals as Double. A JSON null becomes a
 * key that is present with a null value, and nested arrays and objects become lists and maps.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void convertsBothWays() throws Exception {
        JSONObject json = new JSONObject("{\"n\":1,\"d\":2.5,\"s\":\"x\",\"z\":null,\"l\":[1,{\"k\":true}]}");

        // Worked case: n gives 1L, d gives 2.5, z is present but null, and l becomes a list
        // holding Long 1 and a nested map.
        Map<Object, Object> map = JsonUtils.toJavaMap(json);
        assertEquals(1L, map.get("n"));
        assertEquals(2.5, map.get("d"));
        assertNull(map.get("z"));
        assertTrue(map.containsKey("z"));
        List<?> list = (List<?>) map.get("l");
        assertEquals(1L, list.get(0));
        assertEquals(true, ((Map<?, ?>) list.get(1)).get("k"));

        JSONObject back = JsonUtils.toJsonObject(map);
        assertEquals(2.5, back.getDouble("d"), 0);
        assertTrue(back.getJSONArray("l").getJSONObject(1).getBoolean("k"));
        // The round trip compares equal to the input by jsonEquals.
        assertTrue(JsonUtils.jsonEquals(json, back));
    }

    @Test
    public void typedMapsKeepOnlyValuesOfTheType() throws Exception {
        JSONObject json = new JSONObject("{\"a\":\"x\",\"b\":2,\"inner\":{\"c\":\"y\"},\"flat\":3}");
        // Only "a" holds a String, so the number, the nested object and "flat" are dropped and the
        // size is 1.
        assertEquals(1, JsonUtils.toTypedMap(json, String.class).size());
        assertEquals("y", JsonUtils.getTypedMap("inner", json, String.class).get("c"));
        // A key holding a non-object value and a missing key both give an empty map, not null.
        assertTrue(JsonUtils.getTypedMap("flat", json, String.class).isEmpty());
        assertTrue(JsonUtils.getTypedMap("missing", json, String.class).isEmpty());
    }

    @Test
    public void deepEqualityComparesNumbersByValueAndCollectionsByContent() throws Exception {
        // 1 equals 1.0 and 2.0 equals 2, but arrays compare by position, so [1,2] and [2,1]
        // differ.
        assertTrue(JsonUtils.jsonEquals(new JSONObject("{\"a\":[1,2.0]}"), new JSONObject("{\"a\":[1.0,2]}")));
        assertFalse(JsonUtils.jsonEquals(new JSONObject("{\"a\":[1,2]}"), new JSONObject("{\"a\":[2,1]}")));
        // Extra keys make the objects unequal even when they hold null or 0.
        assertFalse(JsonUtils.jsonEquals(new JSONObject("{\"a\":1}"), new JSONObject("{\"a\":1,\"b\":null,\"c\":0}")));
        // deepEquals treats 1 and 1.00001 as equal, so numbers this close match.
        assertTrue(ValueComparator.deepEquals(Arrays.asList(1, 2), Arrays.asList(1.00001, 2)));
    }
}
