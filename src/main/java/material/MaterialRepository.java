package material;

import app.pen.BitmapPenStyle;
import app.resource.ResourcePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Materials of the bitmap brush: each downloaded material is a folder below "Material" holding
 * its stamp images ("image") and preview ("preview").
 */
public class MaterialRepository {
    private static final MaterialRepository INSTANCE = new MaterialRepository();

    public static MaterialRepository getInstance() {
        return INSTANCE;
    }

    public List<BitmapPenStyle> getMaterials() {
        List<BitmapPenStyle> list = new ArrayList<>();
        File[] dirs = ResourcePaths.getDir("Material").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (!dir.isDirectory()) continue;
                BitmapPenStyle style = new BitmapPenStyle();
                style.setOnline(false);
                style.setUnzipPath(dir.getPath());
                style.setImage("image");
                style.setPreview("preview");
                style.setOffset(1f);
                list.add(style);
            }
        }
        return list;
    }
}
