// Stand-in for the maker's cron helper: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.utils;

public final class CronExpressUtil {

    private CronExpressUtil() {
    }

    /**
     * Reads a Quartz cron (6 or 7 fields): 0 when its second, minute and hour fields are each one
     * plain number (at most once a day), 1 when one of them holds '*', '/', '-' or ',' (several
     * times a day), -1 for anything else.
     */
    public static int parseCronToCycleType(String cron) {
        if (cron == null || cron.isBlank()) {
            return -1;
        }
        String[] fields = cron.trim().split("\\s+");
        if (fields.length != 6 && fields.length != 7) {
            return -1;
        }
        boolean daily = true;
        for (int i = 0; i < 3; i++) {
            if (fields[i].matches("\\d+")) {
                continue;
            }
            if (!fields[i].matches("[0-9*/,\\-]+")) {
                return -1;
            }
            daily = false;
        }
        return daily ? 0 : 1;
    }
}
