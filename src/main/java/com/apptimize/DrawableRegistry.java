package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawable as a value of a JSON document: a described drawable is written with the id it is known by (a
 * color drawable by its color), and read back.
 */
class DrawableRegistry extends JsonSerializer<Drawable> {
    static final DrawableRegistry shared = new DrawableRegistry();

    private DrawableRegistry() {
        super("drawable", Drawable.class);
    }

    /**
     * @return the registry of the environment; the drawables it knows are the same in each.
     */
    static DrawableRegistry forEnvironment(DrawableEnvironment environment) {
        // The environment is not read; every caller gets the one shared instance.
        return shared;
    }

    JSONObject serialize(DrawableProvider provider) throws ParseException, JSONException {
        // Only a color description can be written; any other, null included, throws
        // ParseException.
        if (!(provider instanceof ColorDrawableProvider)) {
            throw new ParseException(String.valueOf(provider));
        }
        // The color goes as decimal text, e.g. opaque red 0xFFFF0000 as "-65536"; org.json's
        // getInt reads such a numeric string back.
        return toJson(Integer.toString(((ColorDrawableProvider) provider).color));
    }

    DrawableProvider deserialize(JSONObject json) throws JSONException {
        // Every document becomes a color description; a missing id throws JSONException.
        return new ColorDrawableProvider(json.getInt(ID_KEY));
    }
}
