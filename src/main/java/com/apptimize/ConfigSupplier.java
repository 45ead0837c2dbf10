package com.apptimize;

public interface ConfigSupplier {
    Config getConfig();
}
