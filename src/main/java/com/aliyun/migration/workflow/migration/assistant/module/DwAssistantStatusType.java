/*
 * Lists the progress states of assistant items and gives each a lookup key, a count name, a status
 * string, a label and a StatisticOp statistic item. The static block indexes the constants by
 * their lookup key for of(). getStutusCountNameList() gives the count names in declaration order.
 * DOING and NOTSTART carry empty status and label strings and both map to TEMP, and TOTAL has an
 * empty status string.
 */
package com.aliyun.migration.workflow.migration.assistant.module;

import com.aliyun.migration.api.context.StatisticOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum DwAssistantStatusType {
    DOING("doing","doingCount","","", StatisticOp.StatisticItemEnum.TEMP),
    NOTSTART("notStart","notStartCount","","", StatisticOp.StatisticItemEnum.TEMP),
    SUCCESS("success","successCount","IMPORT_SUCCESS","SuccessStatisticOp", StatisticOp.StatisticItemEnum.SUCCESS),
    TOTAL("total","totalCount","","TotalStatisticOp", StatisticOp.StatisticItemEnum.TOTAL),
    FAILURE("failure","failureCount","IMPORT_ERROR","FailureStatisticOp", StatisticOp.StatisticItemEnum.FAILURE);

    private String name;
    private String countName;
    private String statusName;
    private String pieceNameIntaskContext;
    private StatisticOp.StatisticItemEnum statisticItemEnum;

    /**
     * Keyed by the camel-case name field, not the constant identifier: of("notStart") gives
     * NOTSTART, while of("NOTSTART") gives null.
     */
    private final static Map<String, DwAssistantStatusType> COMMAND_TYPE_MAP = new HashMap<>();

    DwAssistantStatusType(String name, String countName, String statusName, String pieceNameIntaskContext, StatisticOp.StatisticItemEnum statisticItemEnum) {
        this.name = name;
        this.countName = countName;
        this.statusName = statusName;
        this.pieceNameIntaskContext = pieceNameIntaskContext;
        this.statisticItemEnum = statisticItemEnum;
    }

    static {
        // Fills the map here rather than in the constructor, because static fields are still unset
        // while enum constants are being built.
        for (DwAssistantStatusType dwAssistantStatusType : DwAssistantStatusType.values()) {
            COMMAND_TYPE_MAP.put(dwAssistantStatusType.name, dwAssistantStatusType);
        }
    }

    public String getName() {
        return name;
    }

    public String getCountName() {
        return countName;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getPieceNameIntaskContext() {
        return pieceNameIntaskContext;
    }

    public StatisticOp.StatisticItemEnum getStatisticItemEnum() {
        return statisticItemEnum;
    }

    public static DwAssistantStatusType of(String name) {
        return COMMAND_TYPE_MAP.get(name);
    }


    /**
     * Returns a new list of five entries, from doingCount through failureCount.
     */
    public static List<String> getStutusCountNameList(){
        List<String> statusList = new ArrayList<>();
        for (DwAssistantStatusType statusType : DwAssistantStatusType.values()) {
            statusList.add(statusType.getCountName());
        }
        return statusList;
    }

}
