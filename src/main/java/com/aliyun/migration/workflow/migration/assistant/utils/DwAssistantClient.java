/*
 * Drives DataWorks import migrations through the SDK Client: it uploads package files, starts each
 * import, polls the import summaries and logs a final tally. importFiles creates and starts one
 * import and records its migration id, project id and state in the shared maps and sets. As
 * terminal statuses arrive, the polling methods move ids from processInActive into processSuccess
 * or processFailed. oneClickImport submits every file and leaves the waiting to a later
 * waitingForImportFinish call, while importFilesOneByOne waits after each file. Each status call
 * needs the id's project id, so an id must first come from importFiles on this same instance.
 */
package com.aliyun.migration.workflow.migration.assistant.utils;

import com.aliyun.dataworks_public20200518.Client;
import com.aliyun.dataworks_public20200518.models.CreateImportMigrationAdvanceRequest;
import com.aliyun.dataworks_public20200518.models.CreateImportMigrationResponse;
import com.aliyun.dataworks_public20200518.models.GetMigrationProcessRequest;
import com.aliyun.dataworks_public20200518.models.GetMigrationProcessResponse;
import com.aliyun.dataworks_public20200518.models.GetMigrationProcessResponseBody;
import com.aliyun.dataworks_public20200518.models.GetMigrationSummaryRequest;
import com.aliyun.dataworks_public20200518.models.GetMigrationSummaryResponse;
import com.aliyun.dataworks_public20200518.models.GetMigrationSummaryResponseBody;
import com.aliyun.dataworks_public20200518.models.StartMigrationRequest;
import com.aliyun.dataworks_public20200518.models.StartMigrationResponse;
import com.aliyun.migration.api.context.StatisticOp;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.tea.TeaException;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.Common;
import com.aliyun.teautil.models.RuntimeOptions;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导入助手能力
 *
 */
public class DwAssistantClient {
    private static final Logger log = LoggerFactory.getLogger(DwAssistantClient.class);

    // SDK WebClient
    private Client client = null;
    // 记录已提交导入任务的状态
    private Map<Long, String> processStatus = new HashMap<>();
    /**
     * Ids that were started and not yet seen in a terminal state. refreshAllProcessStatus polls
     * exactly these, and the size of this set is the condition of the wait loop.
     */
    private HashSet<Long> processInActive = new HashSet<>();
    /**
     * Ids that ended in failure (failed start, failure status or unreadable summary) and, in the
     * next set, ids that ended in success. Because these are sets, an id added twice is counted
     * once.
     */
    private HashSet<Long> processFailed = new HashSet<>();
    private HashSet<Long> processSuccess = new HashSet<>();
    // Package paths whose import could not be created, so they have no migration id.
    private List<String> createFailed = new ArrayList<>();

    // 记录 migrationId <-> projectId映射
    private Map<Long, String> migrationTaskIdProjectIdMap = new HashMap<>();
    /**
     * Region part of the endpoint, used only in the import report log lines.
     */
    private String endpointRegion;
    // 导入详情
    private Map<Long, StatisticOp> importDetail = new HashMap<>();

    public DwAssistantClient(String endpoint, String accessKeyId, String accessKeySecret) {
        // init runs first, so a failure to build the client surfaces as a RuntimeException before
        // the region is parsed.
        init(endpoint, accessKeyId, accessKeySecret);
        // The region is the text between the first and second dots: for "svc.region-x.example.com"
        // the first substring gives "region-x.example.com" and the second gives "region-x". An
        // endpoint with fewer than two dots makes the second substring throw
        // StringIndexOutOfBoundsException.
        endpointRegion = endpoint.substring(endpoint.indexOf(".") + 1, endpoint.length());
        endpointRegion = endpointRegion.substring(0, endpointRegion.indexOf("."));
    }

    /**
     * 初始化 DwAssistantClient Client
     *
     * @param endpoint
     * @param accessKeyId
     * @param accessKeySecret
     */
    public void init(String endpoint, String accessKeyId, String accessKeySecret) {
        try {
            // Any exception from building the SDK client is logged and rethrown unchecked, so a
            // constructed instance always holds a client.
            client = createClient(endpoint, accessKeyId, accessKeySecret);
        } catch (Exception e) {
            log.error("init client failed: ", e);
            throw new RuntimeException(e);
        }
    }

    private Client createClient(String endpoint, String accessKeyId, String accessKeySecret) throws Exception {
        Config config = new Config()
                // 您的AccessKey ID
                .setAccessKeyId(accessKeyId)
                // 您的AccessKey Secret
                .setAccessKeySecret(accessKeySecret);
        config.endpoint = endpoint;
        return new Client(config);
    }

    /**
     * 主入口：导入文件
     *
     * @param filePath
     * @param commitRule
     * @param projectId
     */
    public Long importFiles(String filePath, String commitRule, String projectId) throws Exception {
        RuntimeOptions runtime = new RuntimeOptions();
        CreateImportMigrationAdvanceRequest request = new CreateImportMigrationAdvanceRequest();
        // 必要参数
        File f = new File(filePath);
        // The millisecond suffix keeps names distinct when the same file is imported again; for
        // example, pkg.zip becomes pkg.zip_byBwm_<millis>.
        request.setName(f.getName() + "_byBwm_" + System.currentTimeMillis());
        // projectId must be a decimal number. Otherwise Long.parseLong throws here, before any
        // request is sent, and the exception reaches the caller.
        request.setProjectId(Long.parseLong(projectId));
        request.setCommitRule(commitRule);
        request.setPackageType("DATAWORKS_MODEL");
        request.setResourceGroupMap("{\n" +
                "    \"SCHEDULER_RESOURCE_GROUP\": {\n" +
                "        \"NOT_REAL\": \"NOT_REAL\"\n" +
                "    },\n" +
                "    \"DI_RESOURCE_GROUP\": {\n" +
                "        \"NOT_REAL\": \"NOT_REAL\"\n" +
                "    }\n" +
                "}");
        request.setWorkspaceMap("{\"NOT_REAL\": \"NOT_REAL\"}\n");
        request.setCalculateEngineMap("{\n" +
                "    \"ODPS\": {\n" +
                "        \"NOT_REAL\": \"NOT_REAL\"\n" +
                "    },\n" +
                "    \"EMR\": {\n" +
                "        \"NOT_REAL\": \"NOT_REAL\"\n" +
                "    },\n" +
                "    \"HADOOP_CDH\": {\n" +
                "        \"NOT_REAL\": \"NOT_REAL\"\n" +
                "    },\n" +
                "    \"HOLOGRES\": {\n" +
                "        \"NOT_REAL\": \"NOT_REAL\"\n" +
                "    }\n" +
                "}");

        // The stream is opened before the try so that the finally block closes it on every path,
        // including the early returns.
        FileInputStream file = new FileInputStream(filePath);
        request.setPackageFileObject(file);


        try {
            CreateImportMigrationResponse response = client.createImportMigrationAdvance(request, runtime);
            // An unsuccessful create returns null without recording anything. oneClickImport and
            // importFilesOneByOne treat null as a creation failure.
            if (!response.getBody().getSuccess()) {
                return null;
            }

            Long migrationId = response.getBody().getData();
            // The project id must be stored before startImportFiles runs, because that method
            // reads it back from this map to build its request.
            migrationTaskIdProjectIdMap.put(migrationId, projectId);

            // 检测上传是否成功，只有状态为成功的时候，再记录轮询
            if (startImportFiles(migrationId)) {
                processStatus.put(migrationId, "RUNNING");
                processInActive.add(migrationId);
            } else {
                processStatus.put(migrationId, "FAILURE");
                processFailed.add(migrationId);
                log.info("One finish with FAILURE: {}", migrationId);
                log.info("Import Report: http://migration-{}.data.aliyun.com/?defaultProjectId={}#/import/{}/report", endpointRegion, projectId, migrationId);

            }
            return migrationId;

        } catch (TeaException error) {
            // Both catch branches log the message and the Recommend entry of the error data, then
            // return null, so service errors do not propagate and the caller sees a creation
            // failure.
            log.info("{}", error.getMessage());
            // 诊断地址
            log.info("{}", error.getData().get("Recommend"));
            Common.assertAsString(error.message);
            return null;
        } catch (Exception ex) {
            // Other exceptions are wrapped in a TeaException so that they go through the same
            // logging path.
            TeaException error = new TeaException(ex.getMessage(), ex);
            log.info("{}", error.getMessage());
            // 诊断地址
            log.info("{}", error.getData().get("Recommend"));
            Common.assertAsString(error.message);
            return null;
        } finally {
            file.close();
        }
    }

    /**
     * 启动导入
     *
     * @param migrationId
     * @return
     * @throws Exception
     */
    public boolean startImportFiles(long migrationId) throws Exception {
        StartMigrationRequest request = new StartMigrationRequest();
        // The id must already be in migrationTaskIdProjectIdMap. Otherwise parsing its null
        // project id throws NumberFormatException outside the try, and the exception reaches the
        // caller.
        request.setProjectId(Long.parseLong(migrationTaskIdProjectIdMap.get(migrationId)));
        request.setMigrationId(migrationId);

        try {
            StartMigrationResponse response = client.startMigration(request);
            // The Data field of the response is the result. Any exception inside the try,
            // including unboxing a null Data, is logged and turns into false.
            return response.getBody().getData();

        } catch (TeaException error) {
            log.info("{}", error.getMessage());
            // 诊断地址
            log.info("{}", error.getData().get("Recommend"));
            Common.assertAsString(error.message);
        } catch (Exception ex) {
            TeaException error = new TeaException(ex.getMessage(), ex);
            log.info("{}", error.getMessage());
            // 诊断地址
            log.info("{}", error.getData().get("Recommend"));
            Common.assertAsString(error.message);
        }
        return false;
    }

    /**
     * 展示导入状态
     *
     * @throws Exception
     */
    public GetMigrationProcessResponseBody.GetMigrationProcessResponseBodyData getProcessById(long migrationId) throws Exception {
        GetMigrationProcessRequest request = new GetMigrationProcessRequest();
        request.setProjectId(Long.parseLong(migrationTaskIdProjectIdMap.get(migrationId)));
        request.setMigrationId(migrationId);
        try {
            GetMigrationProcessResponse response = client.getMigrationProcess(request);
            // Only the first element of the data list is read. An empty list throws inside the
            // try, and the method then returns null.
            GetMigrationProcessResponseBody.GetMigrationProcessResponseBodyData data = response.getBody().getData().get(0);
            // The latest raw status is stored even when it is not terminal. Statuses other than
            // FAILURE and SUCCESS leave the id active.
            processStatus.put(migrationId, data.getTaskStatus());
            if (StringUtils.equals(data.getTaskStatus(), "FAILURE")) {
                processInActive.remove(migrationId);
                processFailed.add(migrationId);
                log.info("One finish with FAILURE: {}", migrationId);
                return data;
            }

            if (StringUtils.equals(data.getTaskStatus(), "SUCCESS")) {
                processInActive.remove(migrationId);
                processSuccess.add(migrationId);
                log.info("One finish with SUCCESS: {}", migrationId);
            }
            return data;

        } catch (TeaException error) {
            log.info("{}", error.getMessage());
            // 诊断地址
            log.info("{}", error.getData().get("Recommend"));
            Common.assertAsString(error.message);
        } catch (Exception ex) {
            TeaException error = new TeaException(ex.getMessage(), ex);
            log.info("{}", error.getMessage());
            // 诊断地址
            log.info("{}", error.getData().get("Recommend"));
            Common.assertAsString(error.message);
        }

        return null;
    }

    /**
     * 获取导入总览报告
     *
     * @param migrationId
     * @return
     */
    public GetMigrationSummaryResponseBody.GetMigrationSummaryResponseBodyData getProcessSummaryById(long migrationId) throws Exception {
        GetMigrationSummaryRequest request = new GetMigrationSummaryRequest();
        request.setProjectId(Long.parseLong(migrationTaskIdProjectIdMap.get(migrationId)));
        request.setMigrationId(migrationId);
        try {
            GetMigrationSummaryResponse response = client.getMigrationSummary(request);
            GetMigrationSummaryResponseBody.GetMigrationSummaryResponseBodyData data = response.getBody().getData();

            processStatus.put(migrationId, data.getStatus());
            // These status strings differ from those in getProcessById. IMPORT_ERROR,
            // PARTIAL_SUCCESS and REVOKED count as failures, IMPORT_SUCCESS counts as success, and
            // any other value keeps the id in processInActive so it is polled again.
            if (StringUtils.equals(data.getStatus(), "IMPORT_ERROR")
                    | StringUtils.equals(data.getStatus(), "PARTIAL_SUCCESS")
                    | StringUtils.equals(data.getStatus(), "REVOKED")) {
                processInActive.remove(migrationId);
                processFailed.add(migrationId);
                log.info("One finish with {}: {}", data.getStatus(), migrationId);
                log.info("Import Report: http://migration-{}.data.aliyun.com/?defaultProjectId={}#/import/{}/report", endpointRegion, migrationTaskIdProjectIdMap.get(migrationId), migrationId);
            } else if (StringUtils.equals(data.getStatus(), "IMPORT_SUCCESS")) {
                processInActive.remove(migrationId);
                processSuccess.add(migrationId);
                log.info("One finish with SUCCESS: {}", migrationId);
                log.info("Import Report: http://migration-{}.data.aliyun.com/?defaultProjectId={}#/import/{}/report", endpointRegion, migrationTaskIdProjectIdMap.get(migrationId), migrationId);

            }
            return data;
        } catch (Exception e) {
            // Any exception, including a null body or null data, ends up here, and the method
            // returns null.
            log.info("迁移助手导入错误：{}", e);
            // A polled id whose summary cannot be read stops being polled and counts as failed.
            if (processInActive.remove(migrationId)) {
                processFailed.add(migrationId);
            }
        }
        return null;
    }

    /**
     * 返回导入详情
     *
     * @return
     */
    public Map<Long, StatisticOp> getImportDetail() {
        // Returns the live map rather than a copy, so any change a caller makes is seen by this
        // instance.
        return importDetail;
    }

    /**
     * 简化：刷新展示自动 CHECK 的处理状态
     *
     * @throws Exception
     */
    public int refreshAllProcessStatus() throws Exception {
        // 遍历副本，刷新过程中会从 processInActive 中移除已结束的任务
        Iterator<Long> itr = new ArrayList<>(processInActive).iterator();
        while (itr.hasNext()) {
            getProcessSummaryById(itr.next());
        }
        log.info("In Process(AutoCheck): {}", processInActive.toString());
        // The returned count is of ids still active after this pass. Zero ends the loop in
        // waitingForImportFinish.
        return processInActive.size();
    }

    /**
     * 等待检测
     *
     * @throws Exception
     */
    public void waitingForImportFinish() throws Exception {
        // Polls every 30 seconds and returns only after every polled id reaches one of the
        // terminal summary statuses or fails its summary query.
        while (refreshAllProcessStatus() > 0) {
            // The sleep blocks the calling thread. An interrupt surfaces from this method as
            // InterruptedException.
            Thread.sleep(30 * 1000L);
        }
        log.info("-----------IMPORT RESULT------------");
        // The total counts finished ids and failed creations. For example, 3 successes, 1 failed
        // start and 1 failed creation give total 5, success 3, fail 2.
        int failCount = processFailed.size() + createFailed.size();
        log.info("Import Finish: total {}, success {}, fail {}", processSuccess.size() + failCount, processSuccess.size(), failCount);
        // Successful ids are not listed. The fail list prints failed migration ids first, then the
        // paths whose creation failed.
        if (failCount > 0) {
            log.info("Fail list:");
            for (long migrationId : processFailed) {
                log.info("{}", migrationId);
            }
            for (String path : createFailed) {
                log.info("{}", path);
            }
        }
        log.info("-----------IMPORT FINISH------------");
    }

    /**
     * 一键导入
     *
     * @param filePath
     * @param commitRule
     * @throws Exception
     */
    public void oneClickImport(Map<String, List<String>> filePath, String commitRule) throws Exception {
        // Keys are project ids and values are package paths. Imports are submitted without
        // waiting. A thrown exception becomes a RUNTIME_ERROR and stops the remaining imports,
        // while a failed creation is recorded and does not.
        filePath.forEach((projectId, paths) -> paths.forEach((path) -> {
            try {
                if (importFiles(path, commitRule, projectId) == null) {
                    createFailed.add(path);
                }
            } catch (Exception e) {
                // Throwing inside forEach ends both loops. Imports already submitted keep running
                // on the service side and stay in processInActive.
                throw BwmException.asBwmException(BwmServiceErrorCode.RUNTIME_ERROR);
            }
        }));
    }

    /**
     * 自动化导入
     *
     * @param filePath
     * @param commitRule
     */
    public void importFilesOneByOne(Map<String, List<String>> filePath, String commitRule) {
        // Each file is submitted only after the import before it has finished.
        filePath.forEach((projectId, paths) -> paths.forEach((path) -> {
            try {
                if (importFiles(path, commitRule, projectId) == null) {
                    createFailed.add(path);
                }
                // waitingForImportFinish prints the result block after every file, so the counts
                // shown add up all files imported so far. A failed creation still triggers this
                // wait, which returns as soon as no id is active.
                waitingForImportFinish();
            } catch (Exception e) {
                throw BwmException.asBwmException(BwmServiceErrorCode.RUNTIME_ERROR);
            }
        }));
    }

}
