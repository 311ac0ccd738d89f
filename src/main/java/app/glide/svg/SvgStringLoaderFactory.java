package app.glide.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.gallery.ui.FileUtils;

/**
 * Loads SVG files given by their path: the drawing is rendered with AndroidSVG at the requested
 * size (or the document's own when the target has none) and handed on as a PNG stream, which
 * Glide's bitmap decoders then read like any picture. Other strings are left to Glide's loaders.
 */
public class SvgStringLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new SvgLoader();
    }

    @Override
    public void teardown() {
    }

    static class SvgLoader implements ModelLoader<String, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey(model), new SvgFetcher(model, width, height));
        }

        @Override
        public boolean handles(@NonNull String model) {
            return FileUtils.isSvgPath(model);
        }
    }

    static class SvgFetcher implements DataFetcher<InputStream> {
        /** Size used when neither the target nor the document gives one. */
        private static final int DEFAULT_SIZE = 512;
        private final String path;
        private final int width;
        private final int height;

        SvgFetcher(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try (InputStream in = new FileInputStream(new File(path))) {
                SVG svg = SVG.getFromInputStream(in);
                float documentWidth = svg.getDocumentWidth();
                float documentHeight = svg.getDocumentHeight();
                int outWidth = width > 0 && width != com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? width
                        : documentWidth > 0 ? Math.round(documentWidth) : DEFAULT_SIZE;
                int outHeight = height > 0 && height != com.bumptech.glide.request.target.Target.SIZE_ORIGINAL ? height
                        : documentHeight > 0 ? Math.round(documentHeight) : DEFAULT_SIZE;
                // Without a view box the drawing keeps its own units, so one is made from its size
                // to let it scale to the output.
                if (svg.getDocumentViewBox() == null && documentWidth > 0 && documentHeight > 0) {
                    svg.setDocumentViewBox(0, 0, documentWidth, documentHeight);
                }
                svg.setDocumentWidth(outWidth);
                svg.setDocumentHeight(outHeight);
                Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                svg.renderToCanvas(new Canvas(bitmap));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();
                callback.onDataReady(new ByteArrayInputStream(out.toByteArray()));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
