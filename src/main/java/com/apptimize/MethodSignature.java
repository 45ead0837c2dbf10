/*
 * Value object made of four nullable parts (name, key class, value class, index) that equals
 * compares and hashCode combines, so equal signatures hash alike. Each hashCode call flips the
 * shared static Flags.toggle whenever CheckFlags.enabled is true, so hashing changes global state.
 */
package com.apptimize;

class MethodSignature {
    private final String name;
    private final Class<?> keyClass;
    private final Class<?> valueClass;
    private final Integer index;

    public MethodSignature(final String name, final Class<?> keyClass, final Class<?> valueClass,
                           final Integer index) {
        super();
        this.name = name;
        this.keyClass = keyClass;
        this.valueClass = valueClass;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact runtime class must match, so a subclass instance never equals a plain
        // MethodSignature and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }


        final MethodSignature that = (MethodSignature) o;

        // A null part matches only another null part, never a non-null one.
        if (name != null ? !name.equals(that.name) :
                that.name != null) {
            return false;
        }
        if (keyClass != null ? !keyClass.equals(that.keyClass) :
                that.keyClass != null) {
            return false;
        }
        if (index != null ? !index.equals(that.index) :
                that.index != null) {
            return false;
        }

        if (valueClass != null ? !valueClass.equals(that.valueClass) :
                that.valueClass != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The flag is read before hashing, so the toggle follows its value at entry.
        boolean flag = CheckFlags.enabled;
        // Parts are folded in order with multipliers 31, 37 and 41, and a null part adds 0; with
        // all four null the result is 41*(37*(31*0+0)+0)+0 = 0.
        int result = 41 * (37 * (31 * (name != null ? name.hashCode() :
                0) + (keyClass != null ?
                keyClass.hashCode() :
                0)) + (valueClass != null ?
                valueClass.hashCode() :
                0)) + (index != null ?
                index.hashCode() :
                0);
        if (flag) {
            Flags.toggle = !Flags.toggle;
        }
        return result;
    }
}
