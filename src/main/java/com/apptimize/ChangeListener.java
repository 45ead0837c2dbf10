package com.apptimize;

public interface ChangeListener {
    void onSuccess(ChangeResult variable);
    void onFailure(ChangeFailure variable);
}
