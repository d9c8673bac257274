/*
 * Registers the DwAssistantWriter class name under the keyword "dw-assistant-writer" through the
 * static register method of BwmPluginRegisterSupervisor, with keyword() supplying the key.
 */
package com.aliyun.migration.workflow.migration.assistant.register;

import com.aliyun.migration.workflow.migration.assistant.module.DwAssistantWriter;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwAssistantWriterRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DwAssistantWriterRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "dw-assistant-writer";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(this.keyword(), DwAssistantWriter.class.getName());
        } catch (Exception e) {
            // An exception from registration is logged here and not rethrown, so the caller
            // carries on as if registration had happened.
            log.error("failed to register:{} transform error:{}", this.keyword(), e);
        }
    }
}
