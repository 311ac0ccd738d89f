/*
 * Decides whether a path can be written by probing it. An existing target must report canWrite,
 * and a missing one is created and then deleted. Subclasses can mark paths as managed through
 * isManagedPath. For those paths a second probe, using a temporary entry beside or inside the
 * target, replaces the first answer.
 */
package filesystem;

import java.io.File;
import java.io.IOException;

public abstract class BaseFileOperator {

    public boolean ensureWritable(File target) {
        boolean isOK = target.exists() && target.canWrite();
        // Only a missing target is probed here; an existing but unwritable target stays false.
        if (!isOK && !target.exists()) {
            try {
                if (!target.isDirectory()) {
                    // Missing parent folders are made first; if that fails the method returns
                    // false at once and skips the managed-path probe.
                    if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                        return false;
                    }
                    // Create-then-delete leaves nothing behind; a false from either step marks the
                    // target as not writable.
                    isOK = target.createNewFile() && target.delete();
                } else {
                    isOK = target.mkdirs() && target.delete();
                }
            } catch (IOException e) {
            }
        }
        // For a managed path this result overrides the earlier one, even when that was true.
        if (isManagedPath(target)) {
            try {
                String path;
                if (target.isDirectory()) {
                    // A directory is probed inside itself, a file in its parent folder.
                    path = target.getAbsolutePath().concat(File.separator).concat(".temp-examplevendor");
                } else {
                    path = target.getParent().concat(File.separator).concat(".temp-examplevendor");
                }
                File file = new File(path);
                if (!file.exists()) {
                    boolean t;
                    try {
                        t = file.createNewFile();
                    } catch (Exception e) {
                        // If the temporary file cannot be created, the same name is tried as a
                        // directory.
                        t = file.mkdirs();
                    }
                    isOK = t && file.delete();
                } else {
                    // A leftover temporary entry counts as writable only if it can be deleted.
                    isOK = file.delete();
                }
            } catch (Exception e) {
                isOK = false;
            }
        }
        return isOK;
    }

    public boolean isManagedPath(File file) {
        // In this base class no path is managed, so the second probe never runs.
        return false;
    }

}
