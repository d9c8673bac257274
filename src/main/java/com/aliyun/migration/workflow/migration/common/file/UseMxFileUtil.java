/*
 * Bridges to the migration library's package file service to write a DataWorksPackage to a given
 * file.
 */
package com.aliyun.migration.workflow.migration.common.file;

import com.aliyun.dataworks.migrationx.domain.dataworks.objects.entity.DataWorksPackage;
import com.aliyun.dataworks.migrationx.domain.dataworks.service.impl.DataWorksDwmaPackageFileService;

import java.io.File;
import java.io.IOException;

public class UseMxFileUtil {

    /**
     * Writes the package as an import zip at the given file.
     */
    public static void useDataWorksDwmaPackageFileService(DataWorksPackage dataWorksPackage, File file) throws IOException {
        // A new service per call; IO failures reach the caller as IOException.
        new DataWorksDwmaPackageFileService().writePackage(dataWorksPackage, file);
    }
}
