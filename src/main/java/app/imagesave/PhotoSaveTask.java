/*
 * Renders each multi-fit photo onto a square canvas of the configured save size and writes it out,
 * reporting progress as it goes. For every photo it paints a background, either a shared config
 * object or a blur of the photo, then the transformed photo with optional shadow, border and
 * frame. It then streams the result through a file or MediaStore output target. Saved paths
 * collect in the inherited list and go to the save listener at the end; progress and finish
 * callbacks are posted to the main thread, and cancellation is checked before each photo.
 */
package app.imagesave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

import gallery.media.EventBusHolder;
import gallery.media.ImageSearch;

import image.BlurUtil;

import frame.FrameDrawer;

import util.AppContext;
import util.MainThreadExecutor;

import helper.SettingsManager;

public class PhotoSaveTask extends BaseSaveTask {
    private MultiFitConfigure config;
    private Context context;
    private String folderName;
    private List<MultiFitPhoto> photos;

    public PhotoSaveTask(List<MultiFitPhoto> photos, String folderName, MultiFitConfigure config) {
        this.photos = photos;
        this.folderName = folderName;
        this.config = config;
        this.context = AppContext.getInstance().getContext();
    }

    /**
     * Stores the value in the inherited progress field at once but delivers it to the listener
     * later on the main thread, so the listener may run after this method returns.
     */
    private void setProgress(int progress) {
        this.progress = progress;
        if (this.saveProgressListener != null) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    saveProgressListener.onSaveProgress(progress);
                }
            });
        }
    }

    /**
     * Reports 100 and then posts onSaveFinished; the listener field is cleared inside that posted
     * runnable.
     */
    private void notifyFinished() {
        setProgress(100);
        if (this.saveProgressListener != null) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    saveProgressListener.onSaveFinished();
                    saveProgressListener = null;
                }
            });
        }
    }

    @Override
    public void run() {
        // Nothing is written unless external storage is mounted, but the finish callback still
        // fires so callers are not left waiting.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            notifyFinished();
            return;
        }
        setProgress(0);
        // Every output is a saveSize by saveSize square; e.g. 2000 gives one 2000x2000 ARGB_8888
        // bitmap per photo.
        int saveSize = SettingsManager.getInstance().getSaveSize();
        Object background = null;
        Bitmap bitmap = null;
        for (int i = 0; i < this.photos.size(); i++) {
            if (this.cancelSignal.isCancelled()) {
                notifyFinished();
                return;
            }
            MultiFitPhoto multiFitPhoto = this.photos.get(i);
            String format = ImageSearch.getFormat(multiFitPhoto.getPhoto().getPath());
            Bitmap outputBitmap = Bitmap.createBitmap(saveSize, saveSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);
            // Every format except FORMATS[2] gets an opaque white base, so areas the background
            // leaves uncovered come out white rather than transparent.
            if (!format.equals(ImageSearch.FORMATS[2])) {
                canvas.drawColor(Color.WHITE);
            }
            if (this.config.isSameBg()) {
                background = this.config.getBgObject();
            } else {
                background = null;
                try {
                    // The per-photo background is the photo itself, loaded at 560x560 and blurred
                    // with blurProgress times 25 as the blur amount; e.g. progress 2 gives 50.
                    background = BlurUtil.blur(Glide.with(this.context).asBitmap().override(560, 560).load(multiFitPhoto.getRealPath()).submit().get(), this.config.getBlurProgress() * 25);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (background != null) {
                // The background may be a solid color, a drawable, a shader or a bitmap; each
                // covers the full square, and the bitmap is placed through the config's matrix.
                if (background instanceof Integer) {
                    canvas.drawColor(((Integer) background).intValue());
                } else if (background instanceof Drawable) {
                    Drawable drawable = (Drawable) background;
                    drawable.setBounds(0, 0, saveSize, saveSize);
                    drawable.draw(canvas);
                } else if (background instanceof Shader) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader((Shader) background);
                    canvas.drawRect(0.0f, 0.0f, saveSize, saveSize, paint);
                } else if (background instanceof Bitmap) {
                    canvas.drawBitmap((Bitmap) background, this.config.getOutBgMatrix((Bitmap) background, saveSize, saveSize), null);
                }
                try {
                    bitmap = Glide.with(this.context).asBitmap().load(multiFitPhoto.getRealPath()).override(saveSize / 2, 1).transform(multiFitPhoto.getTransformation()).submit().get();
                } catch (ExecutionException | InterruptedException e2) {
                    e2.printStackTrace();
                }
                if (bitmap != null) {
                    // rectF becomes the photo's rectangle on the canvas, and the shadow and border
                    // both use it so they line up with the drawn photo.
                    Matrix outBitmapMatrix = this.config.getOutBitmapMatrix(bitmap, saveSize, saveSize);
                    RectF rectF = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                    outBitmapMatrix.mapRect(rectF);
                    if (this.config.getShadowSize() > 0 && this.config.getShadowOpacity() > 0) {
                        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // Opacity is a percentage turned into an alpha byte, e.g. 50 gives 127;
                        // the SOLID blur keeps the rectangle opaque and adds a soft halo of
                        // shadowSize around it.
                        shadowPaint.setColor(ColorUtils.setAlphaComponent(this.config.getShadowColor(), (int) ((this.config.getShadowOpacity() / 100.0f) * 255.0f)));
                        shadowPaint.setMaskFilter(new BlurMaskFilter(this.config.getShadowSize(), BlurMaskFilter.Blur.SOLID));
                        canvas.drawRect(rectF, shadowPaint);
                    }
                    canvas.drawBitmap(bitmap, outBitmapMatrix, null);
                    int borderWidthRatio = this.config.getBorderWidthRatio();
                    if (borderWidthRatio > 0) {
                        // The border ratio is a percentage of one twentieth of the output side,
                        // truncated to whole pixels; e.g. saveSize 2000 and ratio 50 give 50 px,
                        // and insetting by half keeps the stroke inside the photo rectangle.
                        float borderWidth = (int) (((saveSize / 20.0f) * borderWidthRatio) / 100.0f);
                        float halfBorder = borderWidth / 2.0f;
                        rectF.inset(halfBorder, halfBorder);
                        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        borderPaint.setStyle(Paint.Style.STROKE);
                        borderPaint.setColor(this.config.getBorderColor());
                        borderPaint.setStrokeWidth(borderWidth);
                        canvas.drawRect(rectF, borderPaint);
                    }
                    if (this.config.getFrame() != null) {
                        if (this.config.getFrame().getColor() != 0) {
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setShape(0);
                            // A colored frame is a plain rectangle stroke of saveSize/16 around
                            // the canvas edge, e.g. 125 px for 2000.
                            gradientDrawable.setStroke(saveSize / 16, this.config.getFrame().getColor());
                            gradientDrawable.setBounds(0, 0, saveSize, saveSize);
                            gradientDrawable.draw(canvas);
                        } else {
                            Drawable frameDrawable = FrameDrawer.createDrawable(this.context, this.config.getFrame());
                            int[] frameSize = FrameDrawer.getFrameSize(this.context, this.config.getFrame());
                            // Draw the frame at its own size and scale it down to the output size.
                            float size = saveSize;
                            // scale is the frame's longer side over the output side; e.g. a
                            // 1000x800 frame on 2000 gives 0.5, so the bounds are 1000 px and the
                            // canvas is scaled by 2 to fill the square.
                            float scale = (size / size > (float) frameSize[0] / frameSize[1] ? (float) frameSize[1] : frameSize[0]) / size;
                            int boundsSize = (int) ((size * scale) + 0.5f);
                            frameDrawable.setBounds(0, 0, boundsSize, boundsSize);
                            canvas.save();
                            canvas.scale(1.0f / scale, 1.0f / scale);
                            frameDrawable.draw(canvas);
                            canvas.restore();
                        }
                    }
                    PhotoSaveInfo saveInfo = ImageSaveUtil.createSaveInfo(this.context, outputBitmap, this.folderName, format, String.valueOf(i));
                    // Files are written directly below API 29 or in legacy storage mode; otherwise
                    // they go through MediaStore.
                    OutputTarget target = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ImageSaveUtil.isLegacyStorage()) ? new FileOutput(saveInfo) : new MediaStoreOutput(saveInfo);
                    boolean saved = true;
                    OutputStream stream = null;
                    try {
                        // openStream may return null, for example when the MediaStore insert
                        // fails, and that counts as a failed save.
                        stream = target.openStream();
                        if (stream != null) {
                            // FORMATS[0] and FORMATS[1] are written as JPEG and everything else as
                            // PNG, both at quality 100.
                            if (format.equals(ImageSearch.FORMATS[0]) || format.equals(ImageSearch.FORMATS[1])) {
                                saved = outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            } else {
                                saved = outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            }
                        } else {
                            saved = false;
                        }
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        saved = false;
                    } catch (Throwable th) {
                        // Any other throwable still closes the stream and discards the output
                        // before it propagates.
                        target.finish(stream, false);
                        throw th;
                    }
                    target.finish(stream, saved);
                    if (saved) {
                        this.savedPaths.add(saveInfo.getFilePath());
                    }
                    // Progress counts finished photos; e.g. the second of four gives 50.
                    setProgress((int) (((i + 1) * 100.0f) / this.photos.size()));
                    background = null;
                    bitmap = null;
                }
            }
        }
        // Reached only when the loop completes; a cancelled run returns earlier without this
        // refresh or onSaveComplete.
        EventBusHolder.getInstance().refresh();
        IPhotoSaveListener iPhotoSaveListener = this.saveListener;
        if (iPhotoSaveListener != null) {
            iPhotoSaveListener.onSaveComplete(this.savedPaths);
            // The save listener is cleared so a later run does not call it again.
            this.saveListener = null;
        }
        notifyFinished();
    }
}
