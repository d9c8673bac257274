/*
 * A cron expression with the start and end of its schedule.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class WorkflowTrigger {
    private String cron;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
}
