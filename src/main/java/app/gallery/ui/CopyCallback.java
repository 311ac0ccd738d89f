/*
 * Per-item listener for a file operation that takes media out of the hidden store. onPrepare sets
 * each entity's target to a copy path built from its current path and its stored new name. After a
 * successful copy, onComplete points the entity at that target, saves it in ImageDatabase, drops
 * the hidden-database row and announces the new path.
 */
package app.gallery.ui;

import android.content.Context;

import operation.OperationListener;
import app.data.ExportManager;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import util.FileUtils;
import app.filedialog.PathSource;
import com.prisario.gallery.entity.ImageEntity;
import media.MediaChangeNotifier;
import fileop.OperationItem;

class CopyCallback implements OperationListener {
    @Override
    public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
        ImageEntity entity = (ImageEntity) item.getData();
        entity.setTargetPath(FileUtils.getCopyPath(entity.getPath(), entity.getNewName()));
    }

    @Override
    public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
        if (success) {
            ImageEntity entity = (ImageEntity) item.getData();
            // The old path is read before setPath, because the hidden-database row is deleted by
            // its former path.
            String oldPath = entity.getPath();
            String newPath = entity.getTargetPath();
            entity.setPath(newPath);
            ImageDatabase.getInstance().saveImage(entity);
            HideDbManager.getInstance().deleteByPath(oldPath);
            MediaChangeNotifier.getInstance().notifyPathChanged(newPath, ExportManager.toExportInfo(entity));
        }
    }
}
