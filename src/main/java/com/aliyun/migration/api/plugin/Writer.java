package com.aliyun.migration.api.plugin;

import com.aliyun.migration.api.context.TaskContext;

/**
 * A writer plug-in: the host calls init, then write, then close.
 */
public interface Writer {

    Writer init(TaskContext taskContext);

    /**
     * The example host ignores the returned text.
     */
    String write();

    String export();

    void close();
}
