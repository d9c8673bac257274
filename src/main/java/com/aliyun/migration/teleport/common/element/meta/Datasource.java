/*
 * A datasource's id and its settings as string key-value pairs.
 */
package com.aliyun.migration.teleport.common.element.meta;

import java.util.Map;

import lombok.Data;

@Data
public class Datasource {
    private Long id;
    private Map<String, String> properties;
}
