/*
 * Holds one DwAssistantClient, built from the endpoint and key pair passed to the constructor, and
 * hands it out through a getter.
 */
package com.aliyun.migration.workflow.migration.assistant.utils;

public class DwAssisantTaskTool {

    // API 客户端
    private DwAssistantClient dwAssistantClient;

    public DwAssisantTaskTool(String endpoint, String accessKeyId, String accessKeySecret) {
        dwAssistantClient = new DwAssistantClient(endpoint, accessKeyId, accessKeySecret);
    }

    public DwAssistantClient getDwAssistantClient() {
        return dwAssistantClient;
    }
}
