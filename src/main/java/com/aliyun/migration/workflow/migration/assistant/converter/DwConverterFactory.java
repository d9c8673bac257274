/*
 * Picks the converter for a node type and hands it the configuration. The type text is matched
 * against each CodeProgramType by numeric code or by name. Unknown types raise an error, while a
 * blank type falls back to DefaultNodeConverter. Every matched path ends with setConf, so a nested
 * "conf" section is unwrapped there.
 */
package com.aliyun.migration.workflow.migration.assistant.converter;

import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwConverterFactory {
    private static final Logger log = LoggerFactory.getLogger(DwConverterFactory.class);

    public static AbstractDwNodeConverter buildConvert(String type, BwmConfiguration bwmConfiguration) {
        if (StringUtils.isBlank(type)) {
            log.error("type is null {}", type);
            // This early return passes the configuration through the constructor, so setConf and
            // its "conf" unwrapping do not run.
            return new DefaultNodeConverter(bwmConfiguration);
        }
        CodeProgramType resType = null;
        for (CodeProgramType nodeType : CodeProgramType.values()) {
            // The first constant whose code as text, or whose name, equals the input wins.
            if (type.equals(String.valueOf(nodeType.getCode())) | type.equals(nodeType.getName())) {
                resType = nodeType;
                break;
            }
        }

        if (Objects.isNull(resType)) {
            log.info("type not supported: {}", type);
            // Unmatched text throws BWM_TYPE_NOT_SUPPORTED_ERROR instead of falling back to a
            // default converter.
            throw BwmException.asBwmException(BwmServiceErrorCode.BWM_TYPE_NOT_SUPPORTED_ERROR);
        }

        AbstractDwNodeConverter converter;
        switch (resType) {
            case SHELL:
            case DIDE_SHELL:
            case VIRTUAL:
            case CONTROLLER_BRANCH:
            case CONTROLLER_JOIN:
                converter = new GeneralNodeConverter();
                break;
            case ODPS_SQL:
            case ODPS_MR:
            case ODPS_SPARK:
            case ODPS_SPARK_SQL:
            case ODPS_PYTHON:
            case ODPS_SCRIPT:
            case PYODPS:
            case PYODPS3:
                converter = new OdpsNodeConverter();
                break;
            case EMR_SHELL:
            case EMR_HIVE:
            case EMR_SPARK:
            case EMR_SPARK_SQL:
            case EMR_MR:
            case EMR_PRESTO:
            case EMR_IMPALA:
            case EMR_SPARK_STREAMING:
            case EMR_TRINO:
                converter = new EMRNodeConverter();
                break;
            case DI:
                converter = new DINodeConverter();
                break;
            // Any other recognised type still gets the generic DefaultNodeConverter.
            default:
                converter = new DefaultNodeConverter();
        }

        // setConf also turns a null configuration into the default one.
        converter.setConf(bwmConfiguration);
        return converter;
    }
}
