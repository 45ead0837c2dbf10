/*
 * StateListener whose callbacks call the ExperimentManager supplied at construction. In
 * onTransition, events are flushed only when a non-null new state arrives with UPDATED. The state
 * change is reported unless the option is RESTORED or the new state's config is disabled; a null
 * new state is still reported.
 */
package com.apptimize;

/**
 * Forwards state listener events to the ExperimentManager
 */
class SessionForwarder implements StateListener {
    final ExperimentManager manager;

    SessionForwarder(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdate(boolean forceInterpret, Update patch) {
        manager.applyConfigUpdate(forceInterpret, patch);
    }

    @Override
    public void onReset() {
        // Background work is scheduled before the manager is notified that experiments were
        // processed.
        manager.scheduleBackgroundWork();
        manager.notifyExperimentsProcessed();
    }

    @Override
    public void onTransition(Target previousState, Target newState, Options option) {
        if (newState != null && option == Options.UPDATED)
            manager.eventBatcher.flushEvents();
        if ((newState == null || newState.getConfig().isEnabled()) && option != Options.RESTORED)
            manager.notifyStateChange(previousState, newState);
    }
}
