/*
 * Compute engines, each with its display name, e.g. MAXCOMPUTE shows as "MaxCompute".
 */
package com.aliyun.migration.api.enums;

public enum EngineType {
    MAXCOMPUTE("MaxCompute"),
    EMR("EMR");

    private final String engineName;

    EngineType(String engineName) {
        this.engineName = engineName;
    }

    public String getEngineName() {
        return engineName;
    }
}
