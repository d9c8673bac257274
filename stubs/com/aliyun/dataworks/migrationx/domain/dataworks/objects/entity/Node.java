// Stand-in for the maker's import-package node entity: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.NodeUseType;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.types.RerunMode;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class Node {
    private String name;
    private String type;
    private String folder;
    private String cronExpress;
    private String resourceGroup;
    private String diResourceGroup;
    private String code;
    private String parameter;
    private String description;
    private Date startEffectDate;
    private Date endEffectDate;
    private Integer cycleType;
    private Integer isAutoParse;
    private Integer dependentType;
    private Integer multiInstCheckType;
    private Integer priority;
    private Integer taskRerunTime;
    private Integer taskRerunInterval;
    private Boolean startRightNow;
    private Boolean pauseSchedule;
    private Boolean isRoot;
    private RerunMode rerunMode;
    private NodeUseType nodeUseType;
    private List<NodeIo> inputs;
    private List<NodeIo> outputs;
}
