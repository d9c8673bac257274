/*
 * Names the kinds of objects tallied during a migration and the kinds of counter kept.
 */
package com.aliyun.migration.api.context;

public class StatisticOp {

    public enum StatisticType {
        WORKFLOWNODE, RESOURCE, FUNCTION, COMPONENT, TABLE, DATASOURCE, AD_HOC_QUERY, DATA_SERVICE, DQC
    }

    public enum StatisticItemEnum {
        TEMP, SUCCESS, TOTAL, FAILURE
    }
}
