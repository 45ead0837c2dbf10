package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A property of a view class that the SDK reads and overrides: S is the view class, T the value the view
 * holds, V its JSON form. The value is written through the property's setter and read through the getter of the
 * same name.
 */
class ViewBinding<S, T, V> {
    private static final String TAG = ViewBinding.class.getSimpleName();

    private final String name;
    private final PropertyKind valueType;
    private final Codec<V, T> codec;
    private final SetterReference target;
    /**
     * Not final: null until setMethod is called, and write falls back to looking the setter up.
     */
    private Method method;

    ViewBinding(String name, PropertyKind valueType, Codec<V, T> codec, SetterReference target) {
        this.name = name;
        this.valueType = valueType;
        this.codec = codec;
        this.target = target;
    }

    String getName() {
        return name;
    }

    SetterReference getTarget() {
        return target;
    }

    PropertyKind getValueType() {
        return valueType;
    }

    /**
     * @param method the setter, as it was hooked.
     */
    void setMethod(Method method) {
        this.method = method;
    }

    /**
     * @return the view's value in its JSON form, null when the view holds none.
     * @throws BaseLabel when the value cannot be had.
     */
    Object read(View view) throws JSONException {
        Object value;
        try {
            value = target.findGetter().invoke(view);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // Reflection failures and bad arguments all reach the caller as a BaseLabel.
            throw new BaseLabel(e.toString());
        }
        // A null value skips the codec.
        return value == null ? null : codec.encode((T) value);
    }

    /**
     * Writes the value, in its JSON form, to the view.
     */
    void write(View view, Object value) {
        try {
            // Prefers the hooked setter, so the write goes through the same method that was
            // hooked.
            Method setter = method != null ? method : target.findMethod();
            setter.invoke(view, codec.decode((V) value));
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            // Every failure, a RuntimeException from the codec or the setter included, is logged
            // and dropped, so one bad value never reaches the caller.
            Logger.warningThrowable(TAG, name, e);
        }
    }

    /**
     * @return the binding's name and the view's value, as the view tree lists them; null when the view holds none.
     */
    JSONObject serialize(View view) throws JSONException, BindingException {
        Object value;
        try {
            value = read(view);
        } catch (BaseLabel e) {
            // A read failure becomes ignorable, so the caller can skip this binding and keep the
            // view's others.
            throw new IgnorableBindingException(e);
        }
        // Null here means the view holds no value, so no entry is made.
        if (value == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put(ViewNode.STRINGS[14], name);
        json.put(ViewNode.STRINGS[12], value);
        return json;
    }
}
