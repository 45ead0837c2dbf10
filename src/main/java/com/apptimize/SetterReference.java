package com.apptimize;

import java.lang.reflect.Method;

/**
 * A setter of a view class, by its name and the class of its one parameter.
 */
class SetterReference {
    private final Class<?> ownerClass;
    private final Class<?> valueClass;
    private final String name;

    SetterReference(Class<?> ownerClass, Class<?> valueClass, String name) {
        this.ownerClass = ownerClass;
        this.valueClass = valueClass;
        this.name = name;
    }

    static SetterReference of(Class<?> ownerClass, Class<?> valueClass, String name) {
        return new SetterReference(ownerClass, valueClass, name);
    }

    Class<?> getOwnerClass() {
        return ownerClass;
    }

    Method findMethod() throws NoSuchMethodException {
        // getMethod finds public methods only, inherited ones included, and the parameter class
        // must match exactly.
        return ownerClass.getMethod(name, valueClass);
    }

    /**
     * @return the getter that goes with the setter: setX has getX.
     */
    Method findGetter() throws NoSuchMethodException {
        // Only a leading "set" is replaced, e.g. setAlpha gives getAlpha; a name without it is
        // looked up as it stands, with no parameters.
        return ownerClass.getMethod(name.replaceFirst("^set", "get"));
    }
}
