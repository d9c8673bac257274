/*
 * Builds a local DataWorks import package zip from a workflow project package, then adds each
 * workflow's resource files into it. savePackageZip translates the project with
 * DwAssistantPackageTransform and writes the zip to the target path through UseMxFileUtil. It then
 * calls addFileIntoPackage, which unpacks that zip, copies the resources under src/workflows
 * through copyFile, and zips the directory back over the same file. The zip from the first step
 * must exist before addFileIntoPackage runs, because it is unpacked in place.
 */
package com.aliyun.migration.workflow.migration.assistant.utils;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.service.impl.DataWorksDwmaPackageFileService;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.workflow.migration.common.file.UseMxFileUtil;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migrationx.common.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导出本地包
 **/
public class DwAssisantPackageFileService extends DataWorksDwmaPackageFileService {

    private static final Logger log = LoggerFactory.getLogger(DwAssisantPackageFileService.class);

    public void DwAssisantPackageFileService(){

    }

    /**
     * 生成包
     * @param workflowProjectPackage
     * @param filePath
     * @param taskContextConf
     * @throws Exception
     */
    public void savePackageZip(WorkflowProjectPackage workflowProjectPackage, String filePath, BwmConfiguration taskContextConf) throws Exception {
        DwAssistantPackageTransform transformer = new DwAssistantPackageTransform();
        DataWorksPackage dataWorksPackage = transformer.translate(workflowProjectPackage, taskContextConf);
        // A null translation ends the method after an info log, with no file written and no
        // exception, so a caller cannot tell this case from success.
        if (dataWorksPackage == null) {
            log.info("迁移助手导入包生成失败");
            return;
        }
        File file = new File(filePath);
        UseMxFileUtil.useDataWorksDwmaPackageFileService(dataWorksPackage, file);
        addFileIntoPackage(file, workflowProjectPackage);
        log.info("导出包完成");
    }

    /**
     * 复制生成的文件
     * @param file
     * @param workflowProjectPackage
     * @throws IOException
     */
    public void addFileIntoPackage(File file, WorkflowProjectPackage workflowProjectPackage) throws IOException {
        File packageDir = ZipUtils.decompress(file);
        // The path is joined with "/", so resources land under src/workflows of the unpacked
        // package.
        String filePath = packageDir.getAbsolutePath() + "/src/workflows";

        copyFile(workflowProjectPackage, filePath);

        // Zipping the directory back onto the same file replaces the package written by
        // savePackageZip with a version that holds the copied resources.
        ZipUtils.zipDir(packageDir, file);
    }

    public void copyFile(WorkflowProjectPackage workflowProjectPackage, String filePath) throws IOException {
        // 插入资源文件
        for (Workflow workflow : workflowProjectPackage.getWorkflowList()) {
            if(!CollectionUtils.isEmpty(workflow.getFiles())){
                for (WorkflowFileResource file : workflow.getFiles()) {
                    String source = file.getPath();
                    // Example: workflow "daily" with resource "a.jar" is copied to
                    // <filePath>/BUSINESS_daily/resources/a.jar. Two resources with the same name
                    // in one workflow overwrite each other.
                    String dest = filePath + "/BUSINESS_" + workflow.getWorkflowName() + "/resources/" + file.getName();
                    try {
                        FileUtils.forceMkdir(new File(dest).getParentFile());
                        FileUtils.copyFile(new File(source), new File(dest));
                    } catch (IOException e) {
                        log.error("copy resource file error", e);
                    }
                }
            }

        }
    }
}
