/*
 * Runs the example host end to end with the example properties and configuration files. It then
 * checks that the writer registered itself through ServiceLoader and that a zip was written for
 * each of target projects 10001 and 10002.
 */
package com.aliyun.migration.workflow.migration.assistant.example;

import com.aliyun.migration.workflow.migration.assistant.module.DwAssistantWriter;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DwAssistantWriterExampleTest {

    @Test
    void hostRegistersWriterThroughServiceLoaderAndWritesOneZipPerTargetProject() throws Exception {
        File export = new File("target/example-export");
        // Stale zips from an earlier run are removed first, so the isFile checks prove this run
        // wrote them; delete on a missing file just returns false.
        new File(export, "dw-assistant_10001.zip").delete();
        new File(export, "dw-assistant_10002.zip").delete();

        DwAssistantWriterExample.main(new String[] {"example/writer.properties", "example/conf.json"});

        // The registry is static, so this entry stays for the rest of the JVM.
        assertEquals(DwAssistantWriter.class.getName(),
                BwmPluginRegisterSupervisor.getRegisteredClassName("dw-assistant-writer"));
        assertTrue(new File(export, "dw-assistant_10001.zip").isFile());
        assertTrue(new File(export, "dw-assistant_10002.zip").isFile());
    }
}
