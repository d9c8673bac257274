/*
 * Checks that DwAssistantClient sorts imports into success and failure sets, and that waiting for
 * imports ends even when queries about one import keep failing. Three inputs are built in a
 * temporary folder: a package saved from src/test/resources/package.json, a hand-made zip with one
 * workflow.json and no src/project.json, and a plain text file named not.zip. Private fields are
 * read, and one is replaced, by reflection, so the test depends on the field names processSuccess,
 * processFailed and client.
 */
package com.aliyun.migration.workflow.migration.assistant.utils;

import com.aliyun.dataworks_public20200518.Client;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.workflow.migration.common.file.BwmPackageFileOperator;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.teaopenapi.models.Config;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class DwAssistantClientTest {

    @TempDir
    Path dir;

    /**
     * Reads a private Set<Long> field of the client by reflection; if the field is renamed,
     * getDeclaredField throws NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static Set<Long> set(DwAssistantClient client, String name) throws Exception {
        Field field = DwAssistantClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Set<Long>) field.get(client);
    }

    @Test
    void importsEndInSuccessOrFailureSetAndWaitingReturns() throws Exception {
        WorkflowProjectPackage pkg = BwmPackageFileOperator.readFile("src/test/resources/package.json");
        // Gives every node of the first workflow the code 10, which CodeProgramType maps to
        // ODPS_SQL.
        pkg.getWorkflowList().get(0).getWorkflowNodes().forEach(node -> node.setNodeType("10"));
        String good = dir.resolve("good.zip").toString();
        new DwAssisantPackageFileService().savePackageZip(pkg, good, BwmConfiguration.newDefault());

        Path noProject = dir.resolve("no_project.zip");
        // The SDK client records an import without src/project.json as IMPORT_ERROR, so this id is
        // expected to land in processFailed.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(noProject.toFile()))) {
            zip.putNextEntry(new ZipEntry("src/workflows/BUSINESS_wf1/workflow.json"));
            zip.write("{}".getBytes());
        }
        Path notZip = Files.writeString(dir.resolve("not.zip"), "plain text");

        DwAssistantClient client = new DwAssistantClient("import.cn-test.localhost", "ak", "sk");
        Long goodId = client.importFiles(good, "{}", "1");
        Long failedId = client.importFiles(noProject.toString(), "{}", "1");
        // The plain text file yields no migration id, so importFiles returns null, and the
        // assertions below show that it joins neither set.
        assertNull(client.importFiles(notZip.toString(), "{}", "1"));

        assertEquals("SUCCESS", client.getProcessById(goodId).getTaskStatus());
        assertEquals(0, client.refreshAllProcessStatus());
        assertEquals(Set.of(goodId), set(client, "processSuccess"));
        assertEquals(Set.of(failedId), set(client, "processFailed"));

        // The service no longer knows this import, so its summary query keeps failing.
        Long lostId = client.importFiles(good, "{}", "1");
        Field sdk = DwAssistantClient.class.getDeclaredField("client");
        sdk.setAccessible(true);
        sdk.set(client, new Client(new Config()));
        // assertTimeoutPreemptively runs the wait on another thread and aborts it after 5 seconds,
        // so a wait that retries the failing query forever fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(5), client::waitingForImportFinish);
        // lostId joins failedId in processFailed, while goodId stays out.
        assertEquals(Set.of(failedId, lostId), set(client, "processFailed"));
    }
}
