// Stand-in for the maker's zip helper: only what this plug-in calls.
package com.aliyun.migrationx.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public final class ZipUtils {

    private ZipUtils() {
    }

    /** Unpacks the zip into a new temporary folder and returns that folder. */
    public static File decompress(File zip) throws IOException {
        Path dir = Files.createTempDirectory("unzip").toRealPath();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path target = dir.resolve(entry.getName()).normalize();
                if (!target.startsWith(dir)) {
                    throw new IOException("zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return dir.toFile();
    }

    /**
     * Zips the folder's content (files and folders, names relative to it with '/' separators) over
     * the zip file.
     */
    public static void zipDir(File dir, File zip) throws IOException {
        Path root = dir.toPath();
        Path zipPath = zip.toPath().toAbsolutePath();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.filter(p -> !p.equals(root) && !p.toAbsolutePath().equals(zipPath)).sorted()
                    .collect(Collectors.toList());
        }
        FileUtils.forceMkdirParent(zip);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zipPath))) {
            for (Path path : paths) {
                String name = root.relativize(path).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(path)) {
                    out.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    out.putNextEntry(new ZipEntry(name));
                    Files.copy(path, out);
                }
                out.closeEntry();
            }
        }
    }
}
