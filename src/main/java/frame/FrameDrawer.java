package frame;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.entity.FrameBean;

import java.io.File;

/**
 * Draws a downloaded frame: its image is "frame.png" in the frame's unzip folder. Colour frames
 * (a colour and no download) are built in.
 */
public class FrameDrawer {
    private static final String IMAGE_NAME = "frame.png";

    public static boolean isBuiltIn(FrameBean.Frame frame) {
        return frame.getDownloadPath() == null;
    }

    /** A built-in frame needs no download, so it is free. */
    public static boolean isFree(FrameBean.Frame frame) {
        return isBuiltIn(frame);
    }

    private static File imageFile(FrameBean.Frame frame) {
        return new File(frame.getUnzipPath(), IMAGE_NAME);
    }

    public static Drawable createDrawable(Context context, FrameBean.Frame frame) {
        if (isBuiltIn(frame)) {
            return new ColorDrawable(frame.getColor());
        }
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(imageFile(frame).getPath()));
    }

    public static Drawable getDrawable(Context context, FrameBean.Frame frame) {
        return createDrawable(context, frame);
    }

    /** Width and height of the frame image; {1, 1} for a built-in frame. */
    public static int[] getFrameSize(Context context, FrameBean.Frame frame) {
        if (isBuiltIn(frame)) {
            return new int[]{1, 1};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile(frame).getPath(), options);
        return new int[]{Math.max(1, options.outWidth), Math.max(1, options.outHeight)};
    }

    public static int[] getSize(Context context, FrameBean.Frame frame) {
        return getFrameSize(context, frame);
    }
}
