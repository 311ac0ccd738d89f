/*
 * Groups audio files whose leading bytes hash to the same MD5, and reports the groups to
 * registered listeners. scan runs the whole search on the calling thread. It filters the list to
 * audio paths and hashes each file on a fixed pool sized to the processor count. Items are
 * collected per hash in a concurrent map, and a latch counted down once per item makes the caller
 * wait for them. Groups of two or more become DuplicateGroup results, posted through
 * MainThreadExecutor. The running and cancelled flags are shared by the scanning thread, the pool
 * workers and any thread that calls cancel.
 */
package app.music.util;

import android.os.Build;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.playback.MediaListUtils;
import util.MainThreadExecutor;
import helper.DuplicateGroupHandler;
import app.playlist.DuplicateGroup;

public class DuplicateFinder {
    /**
     * Double-checked locking; it relies on instance being volatile so another thread never sees a
     * partly built object.
     */
    public static DuplicateFinder getInstance() {
        if (instance == null) {
            synchronized (DuplicateFinder.class) {
                if (instance == null) {
                    instance = new DuplicateFinder();
                }
            }
        }
        return instance;
    }

    public interface DuplicateListener {
        void onDuplicatesFound(List<DuplicateGroup> duplicates);
    }

    /**
     * One worker per available processor, read once when the class is initialised.
     */
    private static final int threadCount = Runtime.getRuntime().availableProcessors();

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while notifyListeners
     * walks a snapshot.
     */
    private final List<DuplicateListener> listeners;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private static volatile DuplicateFinder instance;

    private DuplicateFinder() {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * An empty filtered list posts an empty result at once. An interrupted wait or a cancelled
     * scan returns without posting anything.
     */
    private void findDuplicates(List<MediaItem> items) {
        List<MediaItem> newList = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            if (AudioFileChecker.isAudioFile(item.getPath())) {
                newList.add(item);
            }
        }

        int totalSongs = newList.size();
        if (totalSongs == 0) {
            postResult(Collections.emptyList());
            return;
        }

        // Sized to the filtered count, since hashAndGroupItem counts down exactly once for each
        // item, whether it was hashed, skipped for cancellation or got no hash.
        CountDownLatch latch = new CountDownLatch(totalSongs);
        ConcurrentHashMap<String, List<MediaItem>> hashToSongs = new ConcurrentHashMap<>();
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);

        try {
            for (MediaItem item : newList) {
                executor.execute(() ->
                        hashAndGroupItem(latch, item, hashToSongs)
                );
            }
            latch.await();
        } catch (InterruptedException e) {
            Log.w("MD5Helper", "Task interrupted", e);
            Thread.currentThread().interrupt();
            return;
        } finally {
            // shutdownNow also interrupts any worker still running, for example after the wait was
            // interrupted.
            executor.shutdownNow();
        }

        // A cancel during hashing leaves the map partly filled, so it is dropped rather than
        // reported.
        if (!cancelled.get()) {
            List<DuplicateGroup> duplicates = new ArrayList<>();

            // ConcurrentHashMap iteration order is unspecified, so the order of groups in the
            // result is too.
            for (Map.Entry<String, List<MediaItem>> entry : hashToSongs.entrySet()) {
                List<MediaItem> songs = entry.getValue();
                if (songs.size() > 1) {
                    DuplicateGroupHandler handler = new DuplicateGroupHandler();
                    // The handler runs over the group's list before its first element is taken as
                    // the group's lead item.
                    handler.process(songs);
                    duplicates.add(new DuplicateGroup(entry.getKey(),
                            songs.size(),
                            songs.get(0),
                            songs));
                }
            }

            postResult(duplicates);
        }
    }

    private void hashAndGroupItem(CountDownLatch latch, MediaItem item, ConcurrentHashMap<String, List<MediaItem>> hashToSongs) {
        if (cancelled.get()) {
            latch.countDown();
            return;
        }
        // A null hash (missing file, read error or cancellation during the read) leaves the item
        // out of every group.
        String md5 = computeMd5(item.getPath());
        if (md5 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // compute runs atomically per key, so the list is only touched inside this
                // function and two items with the same hash both land in it.
                hashToSongs.compute(md5, (k, v) -> {
                    if (v == null) v = new ArrayList<>(4);
                    v.add(item);
                    return v;
                });
            } else {
                // Here the check and put are separate steps, so they run under a lock on the map
                // to keep two threads seeing a new hash at once from overwriting each other's list.
                synchronized (hashToSongs) {
                    if (hashToSongs.containsKey(md5)) {
                        List<MediaItem> songs = hashToSongs.get(md5);
                        if (songs != null) {
                            songs.add(item);
                            hashToSongs.put(md5, songs);
                        }
                    } else {
                        hashToSongs.put(md5, MediaListUtils.singletonList(item));
                    }
                }
            }
        }
        latch.countDown();
    }

    private void notifyListeners(List<DuplicateGroup> duplicates) {
        for (DuplicateListener listener : listeners) {
            listener.onDuplicatesFound(duplicates);
        }
    }

    private void postResult(List<DuplicateGroup> result) {
        MainThreadExecutor.getInstance().post(() -> notifyListeners(result));
    }

    public void addListener(DuplicateListener listener) {
        listeners.add(listener);
    }

    public void cancel() {
        cancelled.set(true);
    }

    /**
     * 计算文件前1MB内容的MD5
     *
     * @param filePath 文件路径
     * @return MD5字符串，失败或取消时为null
     */
    public String computeMd5(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5Helper", "MD5 algorithm not found", e);
            return null;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            int totalRead = 0;

            final int maxReadSize = 1024 * 1024;
            // Reads 8 KiB chunks until the file ends or at least 1 MiB (1048576 bytes) has been
            // digested. The read happens before totalRead is tested, so the last chunk read is not
            // digested, and a short read can carry the total up to one buffer past 1 MiB. Groups
            // are therefore keyed on this leading slice, not the whole file.
            while ((bytesRead = fis.read(buffer)) != -1 && totalRead < maxReadSize) {
                // Checked per chunk, so a cancel stops a long read within one buffer.
                if (cancelled.get()) {
                    return null;
                }
                digest.update(buffer, 0, bytesRead);
                totalRead += bytesRead;
            }
        } catch (IOException e) {
            Log.e("MD5Helper", "Error reading file: " + filePath, e);
            return null;
        }

        byte[] md5Bytes = digest.digest();
        // Signum 1 makes the 16 digest bytes an unsigned value, and %032x restores leading zeros,
        // so a digest starting 0x00 0x0a still gives 32 hex digits beginning 000a.
        BigInteger bigInt = new BigInteger(1, md5Bytes);
        return String.format("%032x", bigInt);
    }

    public void removeListener(DuplicateListener listener) {
        listeners.remove(listener);
    }

    public void scan(final List<MediaItem> items) {
        // getAndSet lets only one scan run at a time; a call made while one is running returns at
        // once and posts nothing. cancelled is reset here, so a cancel issued before scan starts
        // has no effect.
        if (!running.getAndSet(true)) {
            cancelled.set(false);
            findDuplicates(items);
            running.set(false);
        }
    }
}
