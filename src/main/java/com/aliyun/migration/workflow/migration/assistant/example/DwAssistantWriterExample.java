/*
 * Runs the writer without a host. Datasource properties come from the first file and become a
 * plain string map; the second file, if given, supplies the configuration text. Both go into a
 * task context. The plug-in registry is filled through ServiceLoader before the writer class is
 * looked up by keyword, created by reflection and driven through its calls in order.
 */
package com.aliyun.migration.workflow.migration.assistant.example;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Writer;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.apache.commons.io.FileUtils;

/**
 * Does the host's part: registers the plug-ins, creates the writer registered under
 * "dw-assistant-writer" and drives init, write and close.
 * Arguments: the writer datasource properties file, then optionally the configuration JSON file.
 */
public class DwAssistantWriterExample {

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        // args[0] is required; without it the array access throws before anything else runs.
        try (InputStream in = new FileInputStream(args[0])) {
            properties.load(in);
        }
        Map<String, String> datasourceProperties = new HashMap<>();
        // stringPropertyNames returns only entries whose key and value are both strings, and those
        // are copied into a plain map.
        properties.stringPropertyNames().forEach(key -> datasourceProperties.put(key, properties.getProperty(key)));
        Datasource datasource = new Datasource();
        datasource.setProperties(datasourceProperties);

        TaskContext taskContext = new TaskContext();
        taskContext.setWriterDatasource(datasource);
        // Without a second argument the configuration text stays null.
        if (args.length > 1) {
            taskContext.setBwmConfiguration(FileUtils.readFileToString(new File(args[1]), StandardCharsets.UTF_8));
        }

        // Each registrar found on the class path runs register() here; until then the registry is
        // empty and the lookup below would find nothing.
        ServiceLoader.load(BwmPluginRegisterSupervisor.class).forEach(BwmPluginRegisterSupervisor::register);
        String writerClassName = BwmPluginRegisterSupervisor.getRegisteredClassName("dw-assistant-writer");
        // The class needs an accessible no-argument constructor; a keyword that nothing registered
        // yields null, and Class.forName(null) throws NullPointerException.
        Writer writer = (Writer) Class.forName(writerClassName).getDeclaredConstructor().newInstance();

        writer.init(taskContext);
        writer.write();
        writer.close();
    }
}
