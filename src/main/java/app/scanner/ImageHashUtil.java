package app.scanner;

import android.content.Context;
import android.graphics.Bitmap;

import app.filetools.IconLoader;

public class ImageHashUtil
{

    // Counts the bits that differ between the two hashes
    public static int hammingDistance(long first, long second)
    {
        long diff = second ^ first;
        int i = 0;

        for (;;)
        {
            if (diff == 0L) {
                return i;
            }
            i += 1;
            diff &= diff - 1L;
        }
    }

    // Loads the image at 32x32, scales it to 8x8 and turns each of the 64 pixels into one bit: set when it is at
    // least the mean pixel value
    public static long imageHash(Context context, String path)
    {
        // A null bitmap gives hash 0, and SimilarPhotoScanner leaves items with hash 0 out of
        // grouping.
        Bitmap bitmap = IconLoader.loadBitmapSync(context, path, 32, 32);
        long high = 0L;

        if (bitmap == null) {
            return 0L;
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, 8, 8, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = width * height;
        int[] pixels = new int[count];
        byte[] bits = new byte[count];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float sum = 0.0F;

        for (int n = 0; n < width; n++)
        {
            for (int m = 0; m < height; m++)
            {
                // The mean is taken over raw packed ARGB ints, not over brightness, so the alpha
                // and colour bytes all affect the sign and size.
                sum += (float) pixels[n * height + m];
            }
        }
        float mean = sum / count;

        for (int n = 0; n < width; n++)
        {
            for (int m = 0; m < height; m++)
            {
                int index = n * height + m;
                if (pixels[index] >= mean) {
                    bits[index] = 1;
                } else{
                    bits[index] = 0;
                }
            }
        }

        // The 64 bits fill a long: the first half goes to the low 32 bits, the second to the high
        // 32, each bit shifted as a long to its own position.
        int half = count / 2;
        int last = count - 1;
        int highOffset = half;

        long low = 0L;
        for (int n = 0; n < count; n++)
        {
            if (n < half) {
                low += (long) bits[last - n] << n;
            } else{
                high += (long) bits[last - n] << n - highOffset;
            }
        }
        // The high part goes in the upper 32 bits, the low part in the lower 32.
        return (high << 32) + low;
    }
}
