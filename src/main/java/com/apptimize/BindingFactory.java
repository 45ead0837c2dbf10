package com.apptimize;

/**
 * Makes the bindings that the registrars register.
 */
final class BindingFactory {
    /**
     * No instances. Only the static factory is used.
     */
    private BindingFactory() {
    }

    static <S, T, V> ViewBinding<S, T, V> create(String name, PropertyKind kind, Codec<V, T> codec, SetterReference target) {
        return new ViewBinding<S, T, V>(name, kind, codec, target);
    }
}
