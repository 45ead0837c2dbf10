package com.apptimize;

/**
 * Told by CheckpointStore what became of the user's state: the results of a merge, a reset, and each new Target.
 */
interface StateListener {
    void onUpdate(boolean forceInterpret, Update patch);

    void onReset();

    void onTransition(Target previousState, Target newState, Options option);
}
