// Stand-in for the maker's calculation engine enum: only what this plug-in calls.
package com.aliyun.dataworks.common.spec.domain.dw.types;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum CalcEngineType {
    ODPS("MaxCompute"),
    EMR("EMR"),
    DI("数据集成"),
    GENERAL("通用");

    /** Chinese name, used as the engine's folder name. */
    private final String nameCn;
}
