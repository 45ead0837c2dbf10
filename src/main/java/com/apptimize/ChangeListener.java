/*
 * Callback pair: onSuccess receives a ChangeResult, onFailure a ChangeFailure.
 */
package com.apptimize;

public interface ChangeListener {
    void onSuccess(ChangeResult result);
    void onFailure(ChangeFailure failure);
}
