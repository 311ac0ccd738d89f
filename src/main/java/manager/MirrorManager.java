package manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.prisario.browser.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import model.MirrorItem;
import model.MirrorType;
import util.AppContext;

/**
 * The mirror effects the mirror tool offers. The flat (2D) reflections are drawn from the photo
 * alone; 3D effects need overlay pictures, and the app ships none.
 */
public class MirrorManager {
    private static final MirrorManager INSTANCE = new MirrorManager();
    private final List<MirrorItem> twoD = new ArrayList<>();

    private MirrorManager() {
        twoD.add(new MirrorItem("Left", 1, thumb(R.drawable.mirror_left)));
        twoD.add(new MirrorItem("Right", 2, thumb(R.drawable.mirror_right)));
        twoD.add(new MirrorItem("Top", 3, thumb(R.drawable.mirror_top)));
        twoD.add(new MirrorItem("Bottom", 4, thumb(R.drawable.mirror_bottom)));
        twoD.add(new MirrorItem("Four", 5, thumb(R.drawable.mirror_four)));
    }

    /** The effect's plain mark as the thumbnail the effect list loads: a small picture in a data URL. */
    private static String thumb(int mark) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), mark);
        drawable.setBounds(24, 24, 72, 72);
        drawable.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static MirrorManager getInstance() {
        return INSTANCE;
    }

    public List<MirrorItem> getMirrors(MirrorType type) {
        return type == MirrorType.TWO_D ? twoD : new ArrayList<MirrorItem>();
    }
}
