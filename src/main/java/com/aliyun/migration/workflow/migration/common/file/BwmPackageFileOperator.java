/*
 * Loads a workflow package from a JSON file. It logs and returns null rather than throwing when
 * the path is null, the file is absent or unreadable, or the text does not parse.
 */
package com.aliyun.migration.workflow.migration.common.file;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BwmPackageFileOperator {
    private static final Logger log = LoggerFactory.getLogger(BwmPackageFileOperator.class);

    /**
     * Reads a package from its JSON file; null when the path is null or the file missing or unreadable.
     */
    public static WorkflowProjectPackage readFile(String path) {
        // isFile is false for a directory as well, so a folder path is treated as missing.
        if (path == null || !new File(path).isFile()) {
            log.error("workflow package file not found: {}", path);
            return null;
        }
        try {
            String text = FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
            // Text Jackson cannot parse comes back as null from parseObject; unknown fields are
            // ignored by the shared mapper.
            return BwmJsonUtil.parseObject(text, new TypeReference<WorkflowProjectPackage>() {});
        } catch (IOException e) {
            log.error("cannot read workflow package file: {}", path, e);
            return null;
        }
    }
}
