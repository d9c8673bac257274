// Stand-in for the import service SDK's client: records imports in process, no network.
package com.aliyun.dataworks_public20200518;

import com.aliyun.dataworks_public20200518.models.CreateImportMigrationAdvanceRequest;
import com.aliyun.dataworks_public20200518.models.CreateImportMigrationResponse;
import com.aliyun.dataworks_public20200518.models.CreateImportMigrationResponseBody;
import com.aliyun.dataworks_public20200518.models.GetMigrationProcessRequest;
import com.aliyun.dataworks_public20200518.models.GetMigrationProcessResponse;
import com.aliyun.dataworks_public20200518.models.GetMigrationProcessResponseBody;
import com.aliyun.dataworks_public20200518.models.GetMigrationSummaryRequest;
import com.aliyun.dataworks_public20200518.models.GetMigrationSummaryResponse;
import com.aliyun.dataworks_public20200518.models.GetMigrationSummaryResponseBody;
import com.aliyun.dataworks_public20200518.models.StartMigrationRequest;
import com.aliyun.dataworks_public20200518.models.StartMigrationResponse;
import com.aliyun.dataworks_public20200518.models.StartMigrationResponseBody;
import com.aliyun.tea.TeaException;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.models.RuntimeOptions;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Client {
    private static final Logger log = LoggerFactory.getLogger(Client.class);
    private static final Pattern WORKFLOW = Pattern.compile("src/workflows/[^/]+/workflow\\.json");
    private static final Pattern RESOURCE = Pattern.compile("src/workflows/[^/]+/resources/.+");

    // Kept only; nothing is sent anywhere.
    private final Config config;
    private final AtomicLong nextId = new AtomicLong(1);
    // Summary status of each recorded migration, by id.
    private final Map<Long, String> migrations = new ConcurrentHashMap<>();

    public Client(Config config) {
        this.config = config;
    }

    /**
     * Unlike the SDK client, which uploads the package for the service to import, this stub only
     * reads the zip entries in process. A zip with no entries gives success false and no id.
     * Otherwise a new id is recorded as IMPORT_SUCCESS when src/project.json and a workflow.json
     * are present, and as IMPORT_ERROR when they are not.
     */
    public CreateImportMigrationResponse createImportMigrationAdvance(CreateImportMigrationAdvanceRequest request,
                                                                      RuntimeOptions runtime) {
        int entries = 0;
        int workflows = 0;
        int resources = 0;
        boolean project = false;
        try (ZipInputStream zip = new ZipInputStream(request.getPackageFileObject())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                String name = entry.getName();
                project |= name.equals("src/project.json");
                if (WORKFLOW.matcher(name).matches()) {
                    workflows++;
                } else if (!entry.isDirectory() && RESOURCE.matcher(name).matches()) {
                    resources++;
                }
            }
        } catch (IOException e) {
            throw new TeaException("cannot read package of " + request.getName() + ": " + e, e);
        }
        if (entries == 0) {
            log.info("import {} holds no zip entries", request.getName());
            return new CreateImportMigrationResponse(new CreateImportMigrationResponseBody(false, null));
        }
        long id = nextId.getAndIncrement();
        migrations.put(id, project && workflows > 0 ? "IMPORT_SUCCESS" : "IMPORT_ERROR");
        log.info("import {} into project {} (commit rule {}): {} workflows, {} resource files, migration {}",
                request.getName(), request.getProjectId(), request.getCommitRule(), workflows, resources, id);
        return new CreateImportMigrationResponse(new CreateImportMigrationResponseBody(true, id));
    }

    public StartMigrationResponse startMigration(StartMigrationRequest request) {
        boolean known = request.getMigrationId() != null && migrations.containsKey(request.getMigrationId());
        return new StartMigrationResponse(new StartMigrationResponseBody(known));
    }

    public GetMigrationProcessResponse getMigrationProcess(GetMigrationProcessRequest request) {
        String task = "IMPORT_SUCCESS".equals(status(request.getMigrationId())) ? "SUCCESS" : "FAILURE";
        return new GetMigrationProcessResponse(new GetMigrationProcessResponseBody(
                List.of(new GetMigrationProcessResponseBody.GetMigrationProcessResponseBodyData(task))));
    }

    public GetMigrationSummaryResponse getMigrationSummary(GetMigrationSummaryRequest request) {
        return new GetMigrationSummaryResponse(new GetMigrationSummaryResponseBody(
                new GetMigrationSummaryResponseBody.GetMigrationSummaryResponseBodyData(status(request.getMigrationId()))));
    }

    private String status(Long migrationId) {
        String status = migrationId == null ? null : migrations.get(migrationId);
        if (status == null) {
            throw new TeaException("unknown migration " + migrationId);
        }
        return status;
    }
}
