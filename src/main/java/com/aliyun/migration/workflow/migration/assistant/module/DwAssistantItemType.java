/*
 * Lists the kinds of items the assistant handles and pairs each string key with a label string and
 * a StatisticOp statistic type. The static block indexes every constant by its key so that of()
 * can turn a key back into a constant. getTypelist() lists the keys in declaration order.
 * SCHEDULED_NODE and MANUAL_NODE share the same label and statistic type, so only their key tells
 * them apart.
 */
package com.aliyun.migration.workflow.migration.assistant.module;

import com.aliyun.migration.api.context.StatisticOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum DwAssistantItemType {
    SCHEDULED_NODE("SCHEDULED_NODE","workflowNode", StatisticOp.StatisticType.WORKFLOWNODE),
    MANUAL_NODE("MANUAL_NODE","workflowNode", StatisticOp.StatisticType.WORKFLOWNODE),
    RESOURCE("RESOURCE","workflowResource", StatisticOp.StatisticType.RESOURCE),
    FUNCTION("FUNCTION","workflowFun", StatisticOp.StatisticType.FUNCTION),
    COMPONENT("COMPONENT","workflowComp", StatisticOp.StatisticType.COMPONENT),
    TABLE("TABLE","workflowTable", StatisticOp.StatisticType.TABLE),
    DATASOURCE("DATASOURCE","workflowDataSoc", StatisticOp.StatisticType.DATASOURCE),
    AD_HOC_QUERY("AD_HOC_QUERY","workflowAdHoc", StatisticOp.StatisticType.AD_HOC_QUERY),
    DATA_SERVICE("DATA_SERVICE","workflowDataSvc", StatisticOp.StatisticType.DATA_SERVICE),
    DQC("DQC","workflowDQC", StatisticOp.StatisticType.DQC);

    private final String name;
    private final String pieceNameIntaskContext;
    private final StatisticOp.StatisticType statisticType;

    /**
     * Filled once in the static block below; as a HashMap it matches keys case-sensitively.
     */
    private final static Map<String, DwAssistantItemType> COMMAND_TYPE_MAP = new HashMap<>();

    DwAssistantItemType(String name, String pieceNameIntaskContext, StatisticOp.StatisticType statisticType) {
        this.name = name;
        this.pieceNameIntaskContext = pieceNameIntaskContext;
        this.statisticType = statisticType;
    }

    static {
        // Runs after all constants are built, because an enum's static fields are not yet set
        // while its constructors run; each key equals its constant's identifier, so no entry
        // overwrites another.
        for (DwAssistantItemType dwAssistantItemType : DwAssistantItemType.values()) {
            COMMAND_TYPE_MAP.put(dwAssistantItemType.name, dwAssistantItemType);
        }
    }

    public String getName() {
        return name;
    }
    public String getPieceNameIntaskContext() {
        return pieceNameIntaskContext;
    }

    public StatisticOp.StatisticType getStatisticType() {
        return statisticType;
    }


    /**
     * Returns null for an unknown or null key: of("TABLE") gives TABLE, but of("table") gives
     * null.
     */
    public static DwAssistantItemType of(String name) {
        return COMMAND_TYPE_MAP.get(name);
    }

    public static List<String> getTypelist(){
        List<String> typeList = new ArrayList<>();
        for (DwAssistantItemType itemType : DwAssistantItemType.values()) {
            typeList.add(itemType.getName());
        }
        return typeList;
    }

}
