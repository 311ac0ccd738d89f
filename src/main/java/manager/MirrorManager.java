package manager;

import java.util.ArrayList;
import java.util.List;

import model.MirrorItem;
import model.MirrorType;

/**
 * The mirror effects the mirror tool offers. The flat (2D) reflections are drawn from the photo
 * alone; 3D effects need overlay pictures, and the app ships none.
 */
public class MirrorManager {
    private static final MirrorManager INSTANCE = new MirrorManager();
    private final List<MirrorItem> twoD = new ArrayList<>();

    private MirrorManager() {
        twoD.add(new MirrorItem("Left", 1, "file:///android_asset/mirror/left.png"));
        twoD.add(new MirrorItem("Right", 2, "file:///android_asset/mirror/right.png"));
        twoD.add(new MirrorItem("Top", 3, "file:///android_asset/mirror/top.png"));
        twoD.add(new MirrorItem("Bottom", 4, "file:///android_asset/mirror/bottom.png"));
        twoD.add(new MirrorItem("Four", 5, "file:///android_asset/mirror/four.png"));
    }

    public static MirrorManager getInstance() {
        return INSTANCE;
    }

    public List<MirrorItem> getMirrors(MirrorType type) {
        return type == MirrorType.TWO_D ? twoD : new ArrayList<MirrorItem>();
    }
}
