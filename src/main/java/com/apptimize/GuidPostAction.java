package com.apptimize;

/**
 * The body of a GUID submission: POST the GUID; the answer goes to a JsonResponseHandler.
 */
class GuidPostAction extends Flags {
    final GuidSubmitTask outer;

    GuidPostAction(GuidSubmitTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The reply is handled by JsonResponseHandler, not here; this only sends.
        outer.apiClient.send(new JsonResponseParser(outer.apiClient, outer.guid, outer.guid), new JsonResponseHandler(this));
    }
}
