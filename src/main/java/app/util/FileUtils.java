package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for report attachments and save backups. Extensions are given with their dot
 * (".xml") and matched case-insensitively.
 */
public class FileUtils {

    /**
     * Copies src to dst, replacing dst. A non-null skipBytes leaves out that many bytes from the
     * start of src, so only the newest part of a long log is copied.
     */
    public static void copyFile(File src, File dst, Integer skipBytes) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            long toSkip = skipBytes != null ? skipBytes : 0;
            while (toSkip > 0) {
                long skipped = in.skip(toSkip);
                if (skipped <= 0) {
                    break;
                }
                toSkip -= skipped;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Copies the files of srcDir with the extension into dstDir. A file already in dstDir is
     * replaced only when overwrite is true.
     */
    public static void copyFiles(File srcDir, File dstDir, String extension, boolean overwrite) throws IOException {
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            throw new IOException("Cannot create " + dstDir.getAbsolutePath());
        }
        for (File file : listFiles(srcDir, extension)) {
            File target = new File(dstDir, file.getName());
            if (overwrite || !target.exists()) {
                copyFile(file, target, null);
            }
        }
    }

    /**
     * Deletes the files of dir with the extension. With failOnError a file that cannot be deleted
     * stops the run with an IOException; otherwise it is left and the rest are deleted.
     */
    public static void deleteFiles(File dir, String extension, boolean failOnError) throws IOException {
        for (File file : listFiles(dir, extension)) {
            if (!file.delete() && failOnError) {
                throw new IOException("Cannot delete " + file.getAbsolutePath());
            }
        }
    }

    /** Whether the directory exists (or can be made) and can be written without asking for a permission. */
    public static boolean isAccessible(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** The plain files of dir whose names end with the extension; empty when dir cannot be listed. */
    public static File[] listFiles(File dir, String extension) {
        String suffix = extension.toLowerCase();
        File[] files = dir.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(suffix));
        return files != null ? files : new File[0];
    }
}
