// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): a path in the local
// bucket folder; tasks complete on the main looper and fail when the bucket or object is missing.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Failed tasks carry a FileNotFoundException or a copy exception, whereas Firebase Storage fails
 * them with StorageException; listAll here returns files only, with no prefixes for subfolders.
 */
public class StorageReference {
    private final String bucketDir;
    private final String path;

    StorageReference(String bucketDir, String path) {
        this.bucketDir = bucketDir;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String joined = (path + "/" + childPath).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(bucketDir, joined);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> getFile(File destination) {
        try {
            Files.copy(existingFile().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<StorageMetadata> getMetadata() {
        try {
            return Tasks.forResult(new StorageMetadata(existingFile().length()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The files directly under this path, by name; none when the folder is absent. */
    public Task<ListResult> listAll() {
        if (bucketDir == null) {
            return Tasks.forException(new FileNotFoundException("No storage bucket"));
        }
        List<StorageReference> items = new ArrayList<>();
        File[] files = new File(bucketDir, path).listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                items.add(child(file.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    private File existingFile() throws FileNotFoundException {
        File file = bucketDir == null ? null : new File(bucketDir, path);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: /" + path);
        }
        return file;
    }
}
