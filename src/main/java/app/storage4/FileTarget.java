/*
 * Wraps one File as a SelectableItem, handing it straight to the superclass.
 */
package app.storage4;

import java.io.File;

import selection.SelectableItem;

/**
 * 文件选择对象
 */
public class FileTarget extends SelectableItem<File> {
    public FileTarget(File value) {
        super(value);
    }
}
