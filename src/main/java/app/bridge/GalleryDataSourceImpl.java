package app.bridge;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.database2.PhotoDatabase;
import gallery.media.EventBusHolder;

/**
 * GalleryDataSource 实现，委托给 PhotoDatabase 单例。
 */
public class GalleryDataSourceImpl implements GalleryDataSource {
    @Override
    public List<ImageEntity> getImages() {
        // Passes true to getImages; the meaning of that flag lives in PhotoDatabase.
        return PhotoDatabase.getInstance().getImages(true);
    }

    @Override
    public List<ImageEntity> getGroupImages(GroupEntity group) {
        return PhotoDatabase.getInstance().getImagesByGroup(group);
    }

    @Override
    public List<GroupEntity> getGroups() {
        return PhotoDatabase.getInstance().getGroups();
    }

    @Override
    public boolean isEnabled() {
        // Reads a static flag rather than asking the bus instance.
        return EventBusHolder.initialized;
    }

    @Override
    public void reload() {
        EventBusHolder.getInstance().reload();
    }

    @Override
    public void removeImage(ImageEntity image, boolean removeFromDb) {
        // The row stays, flagged as an error: the lists skip it and the next media scan does not add it back.
        image.setError(removeFromDb);
        PhotoDatabase.getInstance().insertImage(image);
    }
}
