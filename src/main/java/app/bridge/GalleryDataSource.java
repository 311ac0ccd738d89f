/*
 * Abstracts the gallery's image and group queries, an enabled check, a reload trigger and
 * per-image removal behind one interface.
 */
package app.bridge;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public interface GalleryDataSource {
    List<ImageEntity> getImages();

    List<ImageEntity> getGroupImages(GroupEntity group);

    List<GroupEntity> getGroups();

    boolean isEnabled();

    void reload();

    void removeImage(ImageEntity image, boolean removed);
}
