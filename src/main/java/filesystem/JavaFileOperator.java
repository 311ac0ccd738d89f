/*
 * Copies files with plain java.io streams through a 1024-byte buffer. In recursive mode copyFiles
 * lists the source directory, copies each regular file into the target directory under its own
 * name and recurses into subdirectories. In single mode it copies one file to a target path,
 * creating missing parent folders and the target file first. The result is false when the source
 * is missing or a step reports failure; stream errors propagate as IOException.
 */
package filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JavaFileOperator extends BaseFileOperator {

    private boolean ensureParentDir(File file) {
        // Succeeds when the parent already exists or mkdirs creates it.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            return parent.mkdirs();
        }
        return true;
    }

    public boolean copyFiles(String source, String target, boolean isCreateSubPath) throws IOException {
        FileOutputStream fileOutputStream;
        InputStream fileInputStream;
        File file;
        int byteread;
        String separator;
        if (isCreateSubPath) {
            String[] names = new File(source).list();
            for (String name : names) {
                // A trailing separator on the source is not doubled: both "a/" and "a" with child
                // "x" give "a/x".
                if (source.endsWith(separator = File.separator)) {
                    file = new File(source + name);
                } else {
                    file = new File(source + separator + name);
                }
                // copy file
                if(file.isFile()) {
                    fileInputStream = new FileInputStream(file);
                    try {
                        // The target directory itself is not created in this branch;
                        // FileOutputStream needs it to exist, and the name is joined with "/".
                        fileOutputStream = new FileOutputStream(target + "/" + (file).getName());
                        try {
                            byte[] buffer = new byte[1024];
                            // read returns -1 at end of stream, and only the bytes actually read
                            // are written.
                            while ((byteread = fileInputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, byteread);
                            }
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        fileInputStream.close();
                    }
                }
                // A false from any subdirectory stops the walk and fails the whole copy.
                if (file.isDirectory() && !copyFiles(source + (separator = File.separator) + name, target + separator + name, true)) {
                    return false;
                }
            }
            return true;
        } else  {
            file = new File(source);
            if(file.exists()) {
                File targetFile = new File(target);
                // An existing target is reused and then truncated by FileOutputStream, so its old
                // contents are replaced.
                if (ensureParentDir(targetFile) && (targetFile.exists() || targetFile.createNewFile())) {
                    // copy file
                    try (InputStream inputStream = new FileInputStream(source);
                         FileOutputStream outputStream = new FileOutputStream(targetFile)) {

                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                    }
                    return true;
                }
            }

        }

        // Reached when the source is missing or the parent folder or target file could not be
        // made.
        return false;
    }
}
