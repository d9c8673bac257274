package com.aliyun.migration.workflow.migration.common.utils;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;

import org.apache.commons.lang3.StringUtils;

public class BwmCommonUtil {

    /**
     * The node type whose name equals the given type ignoring case, or whose code equals it; null
     * for a blank or unknown type.
     */
    public static CodeProgramType getCodeType(String nodeType) {
        // Blank includes whitespace only, e.g. " ".
        if (StringUtils.isBlank(nodeType)) {
            return null;
        }
        for (CodeProgramType codeProgramType : CodeProgramType.values()) {
            // The first match in declaration order wins. Names match ignoring case, so "shell"
            // finds SHELL. Codes must match exactly, e.g. "10", and " 10" does not.
            if (codeProgramType.getName().equalsIgnoreCase(nodeType)
                    || String.valueOf(codeProgramType.getCode()).equals(nodeType)) {
                return codeProgramType;
            }
        }
        return null;
    }
}
