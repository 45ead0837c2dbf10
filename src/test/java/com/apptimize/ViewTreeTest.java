/*
 * Robolectric tests build an activity holding a button and a text view, then wire a binding
 * registry to a node factory that serves as its listener. The tests check the ancestry path kept
 * for a view, overrides that are reapplied after the app writes the property again, the state-list
 * drawable codec, and the changed region the frame differ reports.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The view tree of an activity, its bindings and the editor's codecs, with the input they can read: every key
 * of the tree's JSON is blank ("").
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTreeTest {
    private Activity activity;
    private TextView text;
    private ViewBindingRegistry registry;
    private ViewNodeFactory tracker;

    /**
     * Runs before each test, so every test gets a new activity, registry and factory.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        text = new TextView(activity);
        text.setText("App");
        layout.addView(new Button(activity));
        layout.addView(text);
        activity.setContentView(layout);
        registry = new ViewBindingRegistry();
        tracker = new ViewNodeFactory(activity.getClassLoader(), registry, new MainThreadQueue(), payload -> { }, new SdkContext());
        // The factory is given the registry at construction and is also set as its listener, so
        // both sides are linked before any binding is registered.
        registry.setListener(tracker);
    }

    @Test
    public void anActivityGetsATreeOfItsViewsWithTheirAncestryAndNewConfigsReachIt() throws Exception {
        Token token = Token.forActivity(activity, Dispatcher.create(), tracker);
        List<ClientContext> path = tracker.getTracker(text).getItems();
        // Counts the text view and each ancestor below the decor view, so depth is the number of
        // steps from the text up to the decor view.
        int depth = 0;
        for (View v = text; v != activity.getWindow().getDecorView(); v = (View) v.getParent()) {
            depth++;
        }
        // The path holds an entry for the activity, the decor view and each counted view, which is
        // depth + 2; its last entry, at index depth + 1, is the text view.
        assertEquals(depth + 2, path.size());
        assertEquals(activity.getClass().getName(), path.get(0).properties.get("class"));
        assertEquals(TextView.class.getName(), path.get(depth + 1).properties.get("class"));
        assertEquals(1, path.get(depth + 1).properties.get("index"));

        Dispatcher next = Dispatcher.create();
        // Applying a new dispatcher must give the text's node a context with that dispatcher's
        // version.
        token.apply(next);
        assertEquals(next.getVersion(), tracker.getTracker(text).getContext().getVersion());
        assertEquals(0, token.toJson().getJSONArray("").length());
    }

    @Test
    public void aBindingWritesItsOverrideAndWritesItAgainWhenTheAppWritesTheProperty() throws Exception {
        Method setText = TextView.class.getMethod("setText", CharSequence.class);
        ViewBinding<TextView, CharSequence, String> binding = registry.registerAndBind(BindingFactory.create("text",
                PropertyKind.CHAR_SEQUENCE, new StringCharSequenceConverter(),
                SetterReference.of(TextView.class, CharSequence.class, "setText")));
        Token token = Token.forActivity(activity, Dispatcher.create(), tracker);
        ((ViewNode) tracker.getTracker(text)).overrides.put(binding, "Override");
        token.apply(Dispatcher.create());
        // Idling the main looper runs the queued work, so the override has reached the view before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Override", text.getText().toString());

        text.setText("App again");
        // Calls the setText hook callbacks by hand with the app's new value, as a hooked setter
        // call would.
        for (HookCallback hook : HookManager.callbacks.get(setText)) {
            hook.onResult(setText, text, new Object[] {"App again"}, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Override", text.getText().toString());
        JSONArray bindings = tracker.getTracker(text).toJson().getJSONArray("");
        assertEquals("Override", bindings.getJSONObject(0).getString(""));

        // After registration, a lookup on an autocomplete view with the blank name must give an
        // int-valued binding.
        AutoCompleteRegistrar.register(registry);
        assertEquals(PropertyKind.INT, registry.find(new AutoCompleteTextView(activity), "").getValueType());
    }

    @Test
    public void stateListsEncodeTheirColorDrawablesAndRefuseOtherDrawables() throws Exception {
        StateListDrawableCodec codec = new StateListDrawableCodec(null);
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.RED));
        list.addState(new int[0], new ColorDrawable(Color.BLUE));
        // The encoded array keeps one entry per added state, so two here; the blue default is at
        // index 1.
        JSONObject encoded = codec.encode(new StateDrawableData(null, list, new ArrayList<int[]>()));
        JSONArray states = encoded.getJSONArray("");
        assertEquals(2, states.length());
        ColorDrawable blue = (ColorDrawable) DrawableRegistry.shared.deserialize(states.getJSONObject(1).getJSONObject(""))
                .createDrawable(null);
        assertEquals(Color.BLUE, blue.getColor());

        GradientDrawable gradient = new GradientDrawable();
        list.addState(new int[] {android.R.attr.state_checked}, gradient);
        // Adding a gradient makes encoding throw, and the message ends with that drawable's text.
        try {
            codec.encode(new StateDrawableData(null, list, new ArrayList<int[]>()));
            fail();
        } catch (DrawableInfo expected) {
            assertTrue(expected.getMessage().endsWith(gradient.toString()));
        }

        // An empty array decodes to a list with no states.
        assertEquals(0, codec.decode(new JSONObject("{\"\":[]}")).getStateCount());
        try {
            codec.decode(encoded);
            fail();
        } catch (JSONException expected) {
            // the blank key holds the drawable where the state set is read
        }
    }

    @Test
    public void frameDifferGivesTheChangedRegion() {
        FrameDiffer differ = new FrameDiffer();
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The first frame has nothing to compare against, so the whole 8x6 bitmap comes back; the
        // same frame again gives null.
        assertEquals(new Rect(0, 0, 8, 6), differ.diff(frame));
        assertNull(differ.diff(frame));
        frame.setPixel(2, 1, Color.RED);
        frame.setPixel(5, 3, Color.RED);
        // Changed pixels (2,1) and (5,3) give a bounding box whose right and bottom edges are
        // exclusive: 5+1 = 6 and 3+1 = 4.
        assertEquals(new Rect(2, 1, 6, 4), differ.diff(frame));
    }
}
