// Stand-in for the maker's node type enum: only what this plug-in calls.
package com.aliyun.dataworks.common.spec.domain.dw.types;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum CodeProgramType {
    SHELL(2, CalcEngineType.GENERAL),
    DIDE_SHELL(6, CalcEngineType.GENERAL),
    VIRTUAL(99, CalcEngineType.GENERAL),
    CONTROLLER_BRANCH(1101, CalcEngineType.GENERAL),
    CONTROLLER_JOIN(1102, CalcEngineType.GENERAL),
    ODPS_SQL(10, CalcEngineType.ODPS),
    ODPS_MR(11, CalcEngineType.ODPS),
    ODPS_SPARK(225, CalcEngineType.ODPS),
    ODPS_SPARK_SQL(226, CalcEngineType.ODPS),
    ODPS_PYTHON(12, CalcEngineType.ODPS),
    ODPS_SCRIPT(24, CalcEngineType.ODPS),
    PYODPS(221, CalcEngineType.ODPS),
    PYODPS3(1221, CalcEngineType.ODPS),
    EMR_SHELL(257, CalcEngineType.EMR),
    EMR_HIVE(227, CalcEngineType.EMR),
    EMR_SPARK(228, CalcEngineType.EMR),
    EMR_SPARK_SQL(229, CalcEngineType.EMR),
    EMR_MR(230, CalcEngineType.EMR),
    EMR_PRESTO(259, CalcEngineType.EMR),
    EMR_IMPALA(260, CalcEngineType.EMR),
    EMR_SPARK_STREAMING(264, CalcEngineType.EMR),
    EMR_TRINO(267, CalcEngineType.EMR),
    DI(23, CalcEngineType.DI);

    private final int code;
    private final CalcEngineType calcEngineType;

    public String getName() {
        return name();
    }

    /** Returns the type with this code, or null when no type has it. */
    public static CodeProgramType getNodeTypeByCode(int code) {
        for (CodeProgramType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
