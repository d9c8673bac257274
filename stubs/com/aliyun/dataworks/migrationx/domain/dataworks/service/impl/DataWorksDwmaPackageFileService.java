// Stand-in for the maker's import package file writer: only what this plug-in calls.
package com.aliyun.dataworks.migrationx.domain.dataworks.service.impl;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DwProject;
import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.Workflow;
import com.aliyun.migrationx.common.utils.ZipUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.FileUtils;

@Slf4j
public class DataWorksDwmaPackageFileService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Writes the package as a zip: src/project.json plus
     * src/workflows/BUSINESS_&lt;name&gt;/workflow.json per workflow of the project.
     */
    public void writePackage(DataWorksPackage dataWorksPackage, File zipFile) throws IOException {
        File folder = Files.createTempDirectory("dwma-package").toFile();
        try {
            DwProject project = dataWorksPackage.getDwProject();
            if (project != null) {
                Map<String, Object> projectJson = new LinkedHashMap<>();
                projectJson.put("uuid", dataWorksPackage.getUuid());
                projectJson.put("uniqueId", project.getUniqueId());
                projectJson.put("name", project.getName());
                writeJson(new File(folder, "src/project.json"), projectJson);
                if (project.getWorkflows() != null) {
                    for (Workflow workflow : project.getWorkflows()) {
                        writeJson(new File(folder, "src/workflows/BUSINESS_" + workflow.getName() + "/workflow.json"),
                                workflow);
                    }
                }
            }
            ZipUtils.zipDir(folder, zipFile);
            log.info("wrote package {} to {}", dataWorksPackage.getUuid(), zipFile);
        } finally {
            FileUtils.deleteQuietly(folder);
        }
    }

    private static void writeJson(File file, Object value) throws IOException {
        FileUtils.forceMkdirParent(file);
        MAPPER.writeValue(file, value);
    }
}
