/*
 * Defaults for node settings such as resource group, parsing, start, rerun mode and retries, plus
 * the scheduling types a node may take.
 */
package com.aliyun.migration.api.constant;

public class BwmCommonConstant {

    public static class Dataworks {
        public static final String DI_RESOURCE_GROUP_IDENTIFIER_DEFAULT = "";
        public static final Boolean AUTO_PARSING_DEFAULT = false;
        public static final Boolean START_IMMEDIATELY_DEFAULT = false;
        /**
         * 1: all reruns allowed.
         */
        public static final Integer RERUN_MODE_DEFAULT = 1;
        public static final Integer AUTO_RERUN_TIMES_DEFAULT = 3;
        /**
         * 120000 ms is two minutes between automatic reruns.
         */
        public static final Integer AUTO_RERUN_INTERVAL_MILLIS_DEFAULT = 120000;
    }

    public enum SCHEDULER_TYPE {
        NORMAL, MANUAL, PAUSE, SKIP
    }
}
