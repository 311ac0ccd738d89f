/*
 * Groups visually similar images with a DCT-based perceptual hash. findGroups hands each eligible
 * entry to a shared parallel executor, where Glide loads it as a 32x32 centre-cropped bitmap. The
 * bitmap becomes a gray matrix, goes through a 2-D DCT and is cut to its 8x8 low-frequency corner,
 * which yields a 64-bit hash; the entry also stores its DCT mean and average red, green and blue.
 * An atomic counter tracks every entry, whether dispatched or skipped, and the thread that brings
 * it to the entry count runs the completion, which compares every pair of hashed entries and emits
 * groups. Results therefore arrive asynchronously, after findGroups has returned.
 */
package app.similar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import app.gallery.ui.FileUtils;
import app.res.StringIds2;
import concurrent.ThreadPools;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Groups media items using perceptual image hashing.
 */
public class PerceptualHashFinder extends CancellableTask {
    /**
     * Edge of the loaded thumbnail and of the crop in ThumbnailTransform; with 32 the hash uses a
     * 32/4 = 8 square, that is 64 bits.
     */
    private final int thumbSize;
    /**
     * Incremented by worker threads and by the dispatch loop at the same time, hence atomic; the
     * completion runs once it reaches the list size.
     */
    private final AtomicInteger processedCount;

    public PerceptualHashFinder() {
        this.thumbSize = 32;
        this.processedCount = new AtomicInteger();
    }

    /**
     * Computes the 2-D DCT as M·X·Mᵀ on a square of the smaller dimension, then keeps the top-left
     * quarter, where the lowest frequencies sit.
     */
    private double[][] dctReduce(double[][] input) {
        int size = Math.min(input.length, input[0].length);
        double[][] matrix = dctMatrix(size);
        double[][] transposed = transpose(matrix, size);
        double[][] result = multiply(matrix, input, size);
        result = multiply(result, transposed, size);
        return cropQuarter(result);
    }

    /**
     * Orthonormal DCT-II basis: row 0 is 1/sqrt(n), and row i holds sqrt(2/n)·cos(pi·i·(j+0.5)/n).
     * For n = 32 every entry of row 0 is about 0.177.
     */
    private double[][] dctMatrix(int size) {
        double[][] matrix = new double[size][size];
        double norm = 1.0 / Math.sqrt((double) size);
        for (int i = 0; i < size; i++) {
            matrix[0][i] = norm;
        }
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < size; j++) {
                matrix[i][j] = Math.sqrt(2.0 / (double) size) * Math.cos(Math.PI * (double) i * (0.5 + (double) j)
                        / (double) size);
            }
        }
        return matrix;
    }

    /**
     * Plain square multiply; for n = 32 that is 32,768 multiply-adds, and each image needs two.
     */
    private double[][] multiply(double[][] a, double[][] b, int size) {
        double[][] result = new double[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                double sum = 0.0;
                for (int k = 0; k < size; k++) {
                    sum += a[i][k] * b[k][j];
                }
                result[i][j] = sum;
            }
        }
        return result;
    }

    private double[][] transpose(double[][] matrix, int size) {
        double[][] result = new double[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                result[i][j] = matrix[j][i];
            }
        }
        return result;
    }

    private double[][] cropQuarter(double[][] input) {
        // Keeps the first quarter of rows and columns, so a 32x32 input gives 8x8.
        double[][] result = new double[input.length / 4][input[0].length / 4];
        for (int i = 0; i < input.length / 4; i++) {
            System.arraycopy(input[i], 0, result[i], 0, input[0].length / 4);
        }
        return result;
    }

    /**
     * Builds the hash by comparing each value of the matrix against the threshold.
     */
    private long computeHash(double[][] matrix, int threshold) {
        int rowCount = matrix.length;
        int columnCount = matrix[0].length;
        int totalBits = rowCount * columnCount;
        byte[] bits = new byte[totalBits];

        int row = 0;
        int column = 0;
        while (row < rowCount) {
            column = 0;

            while (column < columnCount) {
                // A coefficient equal to the threshold counts as 1.
                if (matrix[row][column] >= threshold) {
                    bits[row * columnCount + column] = 1;
                } else {
                    bits[row * columnCount + column] = 0;
                }
                column++;
            }
            row++;
        }

        long lowerPart = 0;
        long upperPart = 0;

        int index = 0;
        // Bits are read from the end: with 64 bits, bits[63] becomes bit 0 of the low word and
        // bits[32] bit 31, while the first 32 bits feed upperPart, which the return shifts up by
        // 32 before adding.
        while (index < totalBits) {
            // convert the sign lower bits to long
            if (index < totalBits / 2) {
                lowerPart += (long) bits[totalBits - 1 - index] << index;
                index++;
            } else {// convert the sign higher bits to long
                upperPart += bits[totalBits - 1 - index] << (index - (totalBits / 2 - 1));
                index++;
            }
        }

        return (upperPart << (totalBits / 2)) + lowerPart;
    }

    private void hashBitmap(Bitmap bitmap, SimilarImageEntity entry) {
        double[][] matrix = toGrayMatrix(bitmap, entry);
        matrix = dctReduce(matrix);
        // Stored through setSize and compared later between entries.
        int mean = meanValue(matrix);
        entry.setSize(mean);
        // The hash goes into the group id; an id of 0 is later treated as not hashed.
        entry.setGroupId(computeHash(matrix, mean));
    }

    private int meanValue(double[][] matrix) {
        // sum is an int, so each += truncates the running total to int, and the final division is
        // integer. For a uniform gray level g only [0][0] is nonzero, equal to 1024g/32 = 32g, so
        // the mean is 32g/64 = g/2.
        int sum = 0;

        int rowCount = matrix.length;
        int columnCount = matrix[0].length;
        for (double[] row : matrix)
            for (int i = 0; i < columnCount; i++)
                sum += row[i];

        return sum / (rowCount * columnCount);
    }

    private double[][] toGrayMatrix(Bitmap bitmap, SimilarImageEntity entry) {
        int redSum = 0;
        int blueSum = 0;
        int greenSum = 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Indexed [x][y], width by height; the weights form a luminance mix of the three channels.
        double[][] matrix = new double[width][height];

        double[] rgbWeights = {
                0.3, 0.59, 0.11
        };

        for (int j = 0; j < width; j++) {
            for (int k = 0; k < height; k++) {
                int pixel = bitmap.getPixel(j, k);
                int red = (pixel >> 16) & 0xFF;
                redSum += red;
                int green = (pixel >> 8) & 0xFF;
                greenSum += green;
                int blue = pixel & 0xFF;
                blueSum += blue;
                matrix[j][k] = rgbWeights[0] * red + rgbWeights[1] * green + rgbWeights[2] * blue;
            }
        }

        // With a 32x32 thumbnail each sum is at most 255·1024 = 261,120, well inside int, and each
        // average lies in 0..255.
        entry.setRank(redSum / (width * height));
        entry.setCluster(greenSum / (width * height));
        entry.setScore(blueSum / (width * height));

        return matrix;
    }

    public interface Completion {
        void onComplete();
    }

    private void processEntries(Context context, List<SimilarImageEntity> entries, ProgressCallback callback,
                                Completion completion) {

        // An empty list completes at once on the calling thread.
        if (entries.isEmpty() && completion != null) {
            completion.onComplete();
            return;
        }
        // Reset so that running the same instance again counts from zero.
        processedCount.set(0);
        for (int i = 0; i < entries.size() && !cancelled; i++) {
            SimilarImageEntity entry = entries.get(i);
            // Entries failing rank() or with a GIF path are never loaded, but they still count
            // towards completion here, on the calling thread.
            if (entry.rank() && !FileUtils.isGifPath(entry.getPath())) {

                // Runs asynchronously; findGroups does not wait for these tasks.
                ThreadPools.getParallelExecutor().execute(() -> loadAndHash(context, entry, callback, entries, completion));
            } else if (completion != null && processedCount.incrementAndGet() >= entries.size()) {
                completion.onComplete();
            }
        }
    }

    private int hammingDistance(long hashA, long hashB) {
        int distance = 0;

        // Each step clears the lowest set bit, so the loop runs once per differing bit: 1011 xor
        // 0001 = 1010 takes two steps.
        for (long diff = hashA ^ hashB; diff != 0; diff &= (diff - 1)) {
            distance++;
        }

        return distance;
    }

    private void loadAndHash(Context context,
                             SimilarImageEntity entry, ProgressCallback callback, List entries, Completion completion) {

        // On cancellation the shared executor is shut down and the entry is not counted.
        if (cancelled) {
            ThreadPools.shutdownParallelExecutor();
            return;
        }

        Bitmap bitmap = null;
        try {
            // get() blocks this worker until Glide finishes; ThumbnailTransform crops to the
            // thumbnail size. Any failure is swallowed and leaves bitmap null.
            bitmap = Glide.with(context).asBitmap().load(entry.getPath()).transform(new ThumbnailTransform())
                    .submit(this.thumbSize, this.thumbSize).get();
        } catch (Exception e) {
        }
        int done;
        if (bitmap == null) {
            // Failed loads still count, so the completion can still be reached.
            done = processedCount.incrementAndGet();
        } else {
            hashBitmap(bitmap, entry);
            if (callback != null) {
                done = processedCount.incrementAndGet();
                callback.onProgress(done, entries.size());
            } else {
                done = processedCount.incrementAndGet();
            }
        }
        // The completion, and with it the grouping, runs on this worker thread.
        if (completion != null && done >= entries.size()) {
            completion.onComplete();
        }
    }

    class ThumbnailTransform extends BitmapTransformation {

        /**
         * Ignores outWidth and outHeight and always centre-crops to thumbSize.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return TransformationUtils.centerCrop(pool, toTransform, thumbSize, thumbSize);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The class name keys Glide's disk cache, so every instance of this transform shares
            // cached results.
            messageDigest.update(cacheKey().getBytes());
        }

        public String cacheKey() {
            return this.getClass().getName();
        }
    }

    private void groupSimilar(Context context, List<SimilarImageEntity> entries,
                              CancellableTask.ProgressCallback callback) {

        // When cancelled before grouping, onResult is never called.
        if (cancelled) {
            return;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        List<Object> results = new ArrayList<>();
        int count = 0;
        String groupName = context.getString(StringIds2.group_title, count + 1);

        SimilarImageEntity entryA = null;
        SimilarImageEntity entryB = null;
        List<ImageEntity> nearEntries = null;
        int total = entries.size();
        // Hashes match when fewer than 5 bits differ, that is at most 4 of 64.
        int matchDistance = 5;
        for (int i = 0; i < total && !cancelled; i++) {
            entryA = entries.get(i);
            // Skips entries that were never hashed (id 0) and entries already placed in a group.
            if (entryA == null || entryA.getGroupId() == 0 || entryA.isSelected())
                continue;

            nearEntries = null;

            for (int j = 0; j < total; j++) {
                if (cancelled) {
                    break;
                }
                entryB = entries.get(j);
                if (entryA.equals(entryB))
                    continue;
                if (entryB == null || entryB.getGroupId() == 0 || entryB.isSelected())
                    continue;

                boolean similar = true;

                // Uses the loose test only when both images' shorter sides exceed the screen's
                // shorter side; on a screen whose shorter side is 1080, two 3000x4000 images
                // qualify, while a 3000x4000 image compared with a 1000x1000 one does not.
                if (Math.min(entryA.getWidth(), entryA.getHeight())
                        > Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
                        && Math.min(entryB.getWidth(), entryB.getHeight())
                        > Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) {
                    // Images larger than the screen tolerate small differences in threshold and colour averages
                    int range = 16;
                    similar = entryA.getSize() - entryB.getSize() <= 5
                            && entryB.getSize() - entryA.getSize() <= 5 && entryA.getRank() - entryB.getRank() <= range
                            && entryB.getRank() - entryA.getRank() <= range
                            && entryA.getCluster() - entryB.getCluster() <= range
                            && entryB.getCluster() - entryA.getCluster() <= range
                            && entryA.getScore() - entryB.getScore() <= range
                            && entryB.getScore() - entryA.getScore() <= range;
                } else {
                    // Otherwise the mean and all three channel averages must be exactly equal.
                    int range = 0;
                    similar = entryA.getSize() - entryB.getSize() <= range
                            && entryB.getSize() - entryA.getSize() <= range && entryA.getRank() - entryB.getRank() <= range
                            && entryB.getRank() - entryA.getRank() <= range
                            && entryA.getCluster() - entryB.getCluster() <= range
                            && entryB.getCluster() - entryA.getCluster() <= range
                            && entryA.getScore() - entryB.getScore() <= range
                            && entryB.getScore() - entryA.getScore() <= range;
                }

                if (similar
                        && hammingDistance(entryA.getGroupId(), entryB.getGroupId()) < matchDistance) {

                    if (nearEntries == null)
                        nearEntries = new ArrayList<>();

                    entryB.setSelected(true);
                    entryB.setGroupIndex(nearEntries.size());
                    entryB.setGroupLabel(groupName);
                    nearEntries.add(entryB);

                }
            }

            if (nearEntries != null && !nearEntries.isEmpty()) {
                ImageGroupEntity newGroup = new ImageGroupEntity();
                count++;
                // The base entry is appended last, after its matches.
                entryA.setGroupIndex(nearEntries.size());
                entryA.setSelected(true);
                entryA.setGroupLabel(groupName);
                nearEntries.add(entryA);
                newGroup.setLabel(groupName);
                newGroup.setImages(nearEntries);

                results.add(newGroup);
                results.addAll(nearEntries);

                groupName = context.getString(StringIds2.group_title, count + 1);
            }

            if (callback != null)
                callback.onPercent(i * 100 / total);
        }

        if (callback != null)
            callback.onResult(results);
    }

    @Override
    public void findGroups(Context context, List<SimilarImageEntity> sourceItems, ProgressCallback callback) {
        // Returns as soon as the work is dispatched; grouping and onResult happen later on
        // whichever thread finishes last, or right here when the list is empty.
        processEntries(context, sourceItems, callback, () -> groupSimilar(context, sourceItems, callback));
    }

}
