package app.filetools;

import java.io.InputStream;

public class PackageNameLoader implements com.bumptech.glide.load.model.ModelLoader<String, InputStream> {

    public static String toPackageUri(String packageName) {
        return "packageName://" + packageName;
    }

    /**
     * Must match the literal in toPackageUri, or handles rejects every model that method builds.
     */
    private static final String PREFIX = "packageName://";
    private final android.content.Context context;

    public PackageNameLoader(android.content.Context context) {
        // Keeping the application context means the loader does not hold on to the Activity or
        // other context it was created with.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(String model) {
        return model != null && model.startsWith(PREFIX);
    }

    /**
     * Loads the launcher icon of the installed package named in the model, as PNG bytes.
     */
    @Override
    public LoadData<InputStream> buildLoadData(final String model, int width, int height, com.bumptech.glide.load.Options options) {
        return new LoadData<>(new com.bumptech.glide.signature.ObjectKey(model), new com.bumptech.glide.load.data.DataFetcher<InputStream>() {
            @Override
            public void loadData(com.bumptech.glide.Priority priority, DataCallback<? super InputStream> callback) {
                try {
                    // An unknown or uninstalled package makes getApplicationIcon throw, and that
                    // exception is passed to onLoadFailed.
                    android.graphics.drawable.Drawable icon = context.getPackageManager().getApplicationIcon(model.substring(PREFIX.length()));
                    // Drawables without an intrinsic size report -1, and createBitmap rejects
                    // sizes that are not positive, so each side is floored at 1 pixel.
                    int w = Math.max(1, icon.getIntrinsicWidth());
                    int h = Math.max(1, icon.getIntrinsicHeight());
                    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                    icon.setBounds(0, 0, w, h);
                    icon.draw(canvas);
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                    callback.onDataReady(new java.io.ByteArrayInputStream(out.toByteArray()));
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

            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @Override
            public com.bumptech.glide.load.DataSource getDataSource() {
                return com.bumptech.glide.load.DataSource.LOCAL;
            }
        });
    }
}
