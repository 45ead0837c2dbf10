/*
 * Converts StateDrawableData to and from JSON. encode walks the state indices, writing each state
 * set's integers together with the registry's serialized description of its drawable, and wraps
 * the list in one object. decode rebuilds a StateListDrawable from such a list, except for entries
 * flagged as conditions, whose state sets are kept apart without a drawable. The registry is
 * chosen from the DrawableEnvironment at construction.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateListDrawableCodec implements Codec<JSONObject, StateDrawableData> {

    private DrawableRegistry registry;

    /**
     * Static serializer built on the shared registry, independent of any instance's environment.
     */
    public static JsonSerializer<JSONArray> sharedCache = new JsonArrayValue(DrawableRegistry.shared);

    private static final String TAG = StateListDrawableCodec.class.getSimpleName();

    public StateListDrawableCodec(DrawableEnvironment environment) {
        this.registry = DrawableRegistry.forEnvironment(environment);
    }

    @Override
    public JSONObject encode(StateDrawableData data) throws JSONException {
        JSONArray serialized = new JSONArray();
        try {
            // Entries are written in state-index order, the order in which a StateListDrawable
            // tries states when matching.
            for (int index = 0; index < data.getStateCount(); index++) {
                int[] statesArray = data.getStateSet(index);
                Drawable drawable = data.getDrawable(index);

                JSONArray states = new JSONArray();
                for (int state : statesArray) {
                    states.put(state);
                }

                JSONObject stateObject = new JSONObject();
                stateObject.put(messages[0], states);
                // describe turns the drawable into a form the registry can serialize.
                stateObject.put(messages[3], registry.serialize(DrawableUtils.describe(drawable)));

                serialized.put(stateObject);
            }
        } catch (ParseException cause) {
            // A ParseException from any entry aborts the whole encode as a BaseLabel.
            throw new BaseLabel(messages[1]);
        }

        JSONObject result = new JSONObject();
        result.put(messages[2], serialized);
        return result;
    }

    @Override
    public StateDrawableData decode(JSONObject wrapper) throws JSONException {
        JSONArray pairs = wrapper.getJSONArray(messages[5]);

        StateListDrawable stateList = new StateListDrawable();
        List<int[]> conditions = new ArrayList<int[]>();
        for (int index = 0; index < pairs.length(); index++) {
            JSONObject pair = pairs.getJSONObject(index);

            // Unchecked cast: the converted state array is assumed to hold numbers, and intValue
            // truncates fractions, so 1.9 becomes 1.
            List<Number> array = (List<Number>) JsonUtils.toJavaValue(pair.getJSONArray(messages[6]));
            int[] states = new int[array.size()];
            for (int ii = 0; ii < array.size(); ++ii) {
                states[ii] = array.get(ii).intValue();
            }

            // An entry gets a drawable unless the presence-checked key exists and the boolean
            // field reads true; only in that case do its states go to conditions. If the first key
            // is present but the boolean field is missing or not a boolean, getBoolean throws
            // JSONException.
            if (!pair.has(messages[7]) || !pair.getBoolean(messages[4])) {
                stateList.addState(
                        states,
                        registry.deserialize(pair.getJSONObject(messages[8])).createDrawable(null)
                );
            }
            else {
                conditions.add(states);
            }
        }
        // The first constructor argument is null; conditions holds the state sets that received no
        // drawable.
        return new StateDrawableData(null, stateList, conditions);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<StateDrawableData> getOutputType() {
        return StateDrawableData.class;
    }

    private static final String[] messages=new String[9];
    static{
        messages[0]=decode("");
        messages[1]=decode("");
        messages[2]=decode("");
        messages[3]=decode("");
        messages[4]=decode("");
        messages[5]=decode("");
        messages[6]=decode("");
        messages[7]=decode("");
        messages[8]=decode("");
    }

    // reverses the XOR encoding of the string table
    private static String decode(String encoded) {
        // Same position-keyed XOR pass as the other string tables, using this class's five keys.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0: key = 14; break;
                case 1: key = 109; break;
                case 2: key = 50; break;
                case 3: key = 16; break;
                default: key = 21; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
