/*
 * Turns each decoded Bitmap into a PaletteBitmap by generating its Palette synchronously inside
 * transcode, so the colours are ready as soon as Glide hands the result over.
 */
package palette;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Lets Glide deliver a cover as a PaletteBitmap: the decoded bitmap plus its palette.
 */
public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {
    private final Glide glide;

    public PaletteBitmapTranscoder(Glide glide) {
        this.glide = glide;
    }

    @Override
    public Resource<PaletteBitmap> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        Bitmap bitmap = toTranscode.get();
        // Palette generation runs here, on whichever thread Glide calls transcode from.
        final PaletteBitmap result = new PaletteBitmap(bitmap, Palette.from(bitmap).generate());
        // The wrapper borrows the bitmap resource: it reports that resource's size and recycles
        // it, so Glide's memory accounting and pooling still follow the underlying bitmap.
        return new Resource<PaletteBitmap>() {
            @NonNull
            @Override
            public Class<PaletteBitmap> getResourceClass() {
                return PaletteBitmap.class;
            }

            @NonNull
            @Override
            public PaletteBitmap get() {
                return result;
            }

            @Override
            public int getSize() {
                return toTranscode.getSize();
            }

            @Override
            public void recycle() {
                toTranscode.recycle();
            }
        };
    }
}
