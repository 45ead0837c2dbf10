package com.apptimize;

/**
 * A component with a view of its own that the hooks report (a fragment, a popup); two wrappers of one component
 * are equal.
 */
class FragmentWrapper {
    private final Object fragment;

    FragmentWrapper(Object fragment) {
        this.fragment = fragment;
    }

    Object getFragment() {
        return fragment;
    }

    @Override
    public boolean equals(Object other) {
        // Compares by identity, so distinct components that are equal() stay apart; hashCode uses
        // identityHashCode to match.
        return other instanceof FragmentWrapper && ((FragmentWrapper) other).fragment == fragment;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fragment);
    }
}
