package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds either a Token or a copy of a list of ClientContexts.
 */
class Holder {

    private final Token source;

    private final List<ClientContext> items;

    /**
     * Create a Holder from a Token.
     */
    public static Holder fromSource(final Token token) {
        return new Holder(token, null);
    }

    /**
     * Create a Holder from ClientContexts.
     */
    public static Holder fromItems(List<ClientContext> contexts) {
        return new Holder(null, contexts);
    }

    /**
     * This can be null.
     * @param source
     */
    public Holder(final Token source, final List<ClientContext> items) {
        this.source = source;

        this.items = items == null ? null : new ArrayList<ClientContext>(items);
    }

    public Token getSource() {
        return source;
    }

    public List<ClientContext> getItems() {
        return source == null ? items : source.getItems();
    }
}
