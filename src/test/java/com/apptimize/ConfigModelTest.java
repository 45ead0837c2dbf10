/*
 * Exercises parsing and evaluation of the configuration model: conditions, audience rules, stored
 * configs, updates, result rows and the integer adapter, all fed JSON. Each test builds objects
 * with fromJson or parse. It then checks either the value evaluated against an empty targeting
 * environment or which exception parsing throws. Rules answer with three values, and null stands
 * for unknown.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The configuration model with the input it can read: every key of the server's formats is blank ("").
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigModelTest {
    private final SdkContext sdk = new SdkContext();
    /**
     * Every map and list is empty and the first argument is null, so a rule evaluated here has no
     * data to match.
     */
    private final TargetingEnvironment env = new TargetingEnvironment(null, new HashMap<String, Object>(), new HashMap<String, Object>(),
            new HashMap<String, Boolean>(), new ArrayList<Map<String, Object>>(), new HashMap<String, Set<String>>(), 1, 1);

    @Test
    public void rulesItCanReadAnswerUnknownAndFlagsDecideAudiences() throws Exception {
        Condition rule = Condition.fromJson(new JSONObject("{\"x\":1}"), sdk);
        // The condition with key "x" parses but evaluates to null against the empty environment.
        assertNull(rule.evaluate(env));
        // filterMatching drops the null-answering rule, and filterNotMatching returns it, so
        // unknown counts as not matching in both filters.
        assertTrue(Condition.filterMatching(Arrays.asList(rule), env).isEmpty());
        assertEquals(Collections.singleton(rule), Condition.filterNotMatching(Arrays.asList(rule), env));
        try {
            Condition.fromJson(new JSONObject("{\"\":\"EQUALS\"}"), sdk);
            fail();
        } catch (JSONException expected) {
            // the blank key gives every operand at once
        }

        // An audience rule holding one empty rule object also evaluates to null.
        AudienceRule unknown = AudienceRule.fromJson(new JSONObject("{\"\":[{}]}"), sdk);
        assertNull(unknown.evaluate(env, new HashMap<String, Boolean>()));
        // With the flags map {"true": false} this rule gives FALSE, and with no flags it gives
        // TRUE, so a missing flag does not count as false.
        AudienceRule flagged = AudienceRule.fromJson(new JSONObject("{\"\":true}"), sdk);
        assertEquals(Boolean.FALSE, flagged.evaluate(env, Collections.singletonMap("true", false)));
        assertEquals(Boolean.TRUE, flagged.evaluate(env, new HashMap<String, Boolean>()));
    }

    @Test
    public void configItCannotReadEndsInItsError() throws Exception {
        // The kept config is turned into JSON with toJson as the base, and each case replaces only
        // its "node" entry.
        StoredConfig kept = new StoredConfig("app", "hash", "etag", "1", "2", null, Collections.singleton(5L), "tag", true);

        String[] nodes = {"{}", "{\"\":4}", "{\"\":3}"};
        // Pairs with nodes by index: "{}" must throw JSONException, "{\"\":4}" ConfigException,
        // and "{\"\":3}" JSONException.
        Class<?>[] errors = {JSONException.class, ConfigException.class, JSONException.class};
        for (int i = 0; i < nodes.length; i++) {
            try {
                StoredConfig.fromJson(kept.toJson().put("node", new JSONObject(nodes[i])), sdk);
                fail(nodes[i]);
            } catch (JSONException | ConfigException e) {
                // assertSame on the classes demands the exact exception class, so a subclass fails
                // the case.
                assertSame(nodes[i], errors[i], e.getClass());
            }
        }
        try {
            // An Update built with no arguments does not survive its own toJson and fromJson round
            // trip.
            Update.fromJson(new Update().toJson(), sdk);
            fail();
        } catch (JSONException expected) {
            // the results' keys are blank too
        }
    }

    @Test
    public void resultRowsBecomeVariantsWithOneSetting() throws Exception {
        Map<Long, UpdateEntry> byId = new HashMap<Long, UpdateEntry>();
        // The row {"":7} is stored under id 7, and its variant's first value is an IndexedRecord
        // with index 7 and key "7".
        ResultMapper.collectById(RawEntry.fromJson(new JSONObject("{\"\":7}")), byId);
        Variant variant = byId.get(7L).variant;
        IndexedRecord setting = (IndexedRecord) variant.getValues().get(0);
        assertEquals(Integer.valueOf(7), setting.getIndex());
        assertEquals("7", setting.getKey());
        // With 2.5 in the row, buildResult gives a DoubleSetting whose index is 2.5.
        UpdateEntry real = ResultMapper.buildResult(RawEntry.fromJson(new JSONObject("{\"\":2.5}")));
        assertEquals(2.5, ((DoubleSetting) real.variant.getValues().get(0)).getIndex());

        IdSetFilter forced = new IdSetFilter(Collections.singleton(7L));
        // The chain visits AcceptAllFilter first, and the forced filter added after it, holding id
        // 7, ends up true for this variant.
        variant.accept(new ChainedVisitor(new AcceptAllFilter()).add(forced));
        assertTrue(forced.getValue());

        // a record's blank type is the list record's, the first kind that has it
        ConfigRecord record = ConfigRecord.parse(new JSONObject("{\"\":\"\"}"), sdk);
        List<ListItem> records = new ArrayList<ListItem>();
        // Visiting the record with a RecordCollector gathers exactly one item, the list record's
        // own.
        record.accept(new ChainedVisitor(new RecordCollector(null, records)));
        assertEquals(Collections.singletonList(((ListRecord) record).getItem()), records);
    }

    @Test
    public void integerAdapterAcceptsOnlyItsNamedValues() throws Exception {
        // The adapter is built from a→1 and b→3, so it decodes 3 to 3, while 2 throws because no
        // name maps to it.
        IntegerJsonAdapter adapter = new IntegerJsonAdapter(new JSONObject("{\"a\":1,\"b\":3}"));
        assertEquals(Integer.valueOf(3), adapter.decode(3));
        try {
            adapter.decode(2);
            fail();
        } catch (JSONException expected) {
            // not one of the map's values
        }
    }
}
