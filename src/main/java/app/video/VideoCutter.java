/*
 * Cuts a time range from a video by copying its compressed samples into a new MP4, without
 * re-encoding. startCut stores the parameters and runs trimVideo on a new thread. A static running
 * flag refuses further cuts in any instance until the finish message is handled. trimVideo writes
 * the video samples and then the audio samples to a temp file in the "Trim" cache, rebasing
 * timestamps to start at 0, and moves that file to the chosen path with a file operation task.
 * Results reach the listener through a main-looper handler: what 0 carries Float progress and what
 * 1 carries a Boolean result. cancel sets a flag that the copy loops and the handler check.
 */
package app.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.datasave.ContentValuesWriter;
import org.greenrobot.eventbus.EventBus;
import event.DataEvent;
import app.file.executor.OperationExecutor;
import app.file.operation.FileOperation;
import app.file.operation.FileOperationTask;
import app.file.operation.MediaMoveOperation;
import app.filedialog.NamedPathSource;
import app.filedialog.PathSource;
import app.gallery.ui.GalleryPaths;
import app.math.RangeUtils;
import util.AppContext;
import util.Logger;
import util.CancelState;
import app.util.FileTools;
import app.util.NumberParser;

@TargetApi(21)
public class VideoCutter {
    /**
     * Static, so it is shared by all instances. It is set in startCut and cleared only when a
     * what-1 message is handled.
     */
    private static boolean running;
    private long endMs;
    /**
     * Runs on the main thread, so listener calls happen there even though trimVideo runs on a
     * worker thread. Message codes other than 0 and 1 are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 0) {
                if (what == 1) {
                    // A cancelled cut still resets listener and running below, but its listener is
                    // not told the result.
                    if (!VideoCutter.this.canceller.isCancelled() && VideoCutter.this.listener != null) {
                        ProgressListener progressListener = VideoCutter.this.listener;
                        String path = VideoCutter.this.originalPath;
                        // A false result becomes a null path for onFinished.
                        if (!((Boolean) message.obj).booleanValue()) {
                            path = null;
                        }
                        progressListener.onFinished(path);
                    }
                    VideoCutter.this.listener = null;
                    running = false;
                    return;
                }
                return;
            }
            if (!VideoCutter.this.canceller.isCancelled() && VideoCutter.this.listener != null) {
                VideoCutter.this.listener.onProgress(((Float) message.obj).floatValue());
            }
        }
    };
    private ProgressListener listener;
    /**
     * Destination path of the cut. Its file name also names the temp file, and it is returned to
     * the listener on success.
     */
    private String originalPath;
    private long startMs;
    private String sourcePath;
    private final CancelState canceller = new CancelState();

    private void trimVideo() {
        File file = new File(this.originalPath);
        // The temp file is the "Trim" cache path followed by the destination's file name.
        String cachePath = GalleryPaths.getCachePath("Trim");
        StringBuilder sb = new StringBuilder();
        sb.append(cachePath);
        sb.append(file.getName());
        final String tempPath = sb.toString();
        File tempFile = new File(tempPath);
        MediaExtractor mediaExtractor = null;
        MediaMuxer mediaMuxer = null;
        try {
            FileTools.prepareOutputFile(tempPath, true);
            // Only the rotation from this metadata is used, as the muxer's orientation hint.
            VideoMetadata metadata = readMetadata(this.sourcePath);
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(this.sourcePath);
            mediaMuxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MediaMuxer accepts the orientation hint only before start(), so it is set here
            // before any track is started.
            mediaMuxer.setOrientationHint(metadata.getRotation());
            MuxerParams muxerParams = new MuxerParams();
            int trackCount = mediaExtractor.getTrackCount();
            // Tracks whose MIME type is neither audio nor video are not added to the muxer.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString("mime");
                if (mime.startsWith("audio/")) {
                    muxerParams.setAudioExtractorIndex(i);
                    muxerParams.setAudioMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    // A track format without "max-input-size" makes getInteger throw, which ends
                    // the cut through the catch as a failure.
                    muxerParams.updateBufferSize(trackFormat.getInteger("max-input-size"));
                } else if (mime.startsWith("video/")) {
                    muxerParams.setVideoExtractorIndex(i);
                    muxerParams.setVideoMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    muxerParams.updateBufferSize(trackFormat.getInteger("max-input-size"));
                }
            }
            // The muxer can only be started after every addTrack call, so this comes after the
            // track loop.
            mediaMuxer.start();
            // One heap buffer, sized to the largest max-input-size, is reused for every sample of
            // both tracks.
            ByteBuffer buffer = ByteBuffer.allocate(muxerParams.getBufferSize());
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Converts milliseconds to microseconds. Example: startMs 2000 and endMs 5000 give
            // startUs 2,000,000 and durationUs 3,000,000.
            long startUs = this.startMs * 1000;
            long durationUs = this.endMs * 1000 - startUs;
            long audioSeekUs = startUs;
            if (muxerParams.isVideoReady()) {
                mediaExtractor.selectTrack(muxerParams.getVideoExtractorIndex());
                // The seek lands on the nearest sync sample, which may be before or after startUs,
                // so the output starts on a sync frame.
                mediaExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // -1 marks that no sample has been taken yet; the first sample is given time 0.
                bufferInfo.presentationTimeUs = -1;
                long lastSampleTime = -1;
                while (!this.canceller.isCancelled()) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = mediaExtractor.readSampleData(buffer, 0);
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime = mediaExtractor.getSampleTime();
                    // Rebase timestamps to start at 0 and keep them increasing
                    if (bufferInfo.presentationTimeUs == -1) {
                        bufferInfo.presentationTimeUs = 0;
                        lastSampleTime = sampleTime;
                        // Remembers the source time of the first video sample actually copied, so
                        // audio starts from the same point.
                        audioSeekUs = sampleTime;
                    } else if (sampleTime <= lastSampleTime) {
                        bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs + 1;
                    } else {
                        bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs + (sampleTime - lastSampleTime);
                        lastSampleTime = sampleTime;
                    }
                    // The first sample whose rebased time exceeds durationUs is read but not
                    // written, and copying stops.
                    if (bufferInfo.presentationTimeUs <= durationUs) {
                        mediaMuxer.writeSampleData(muxerParams.getVideoMuxerIndex(), buffer, bufferInfo);
                        mediaExtractor.advance();
                        // Video covers progress 0 to 0.8. Example: 1,500,000 µs of 3,000,000 gives
                        // 0.4.
                        float progress = RangeUtils.clamp((((float) bufferInfo.presentationTimeUs) * 0.8f) / ((float) durationUs), 0.0f, 1.0f);
                        this.handler.obtainMessage(0, Float.valueOf(progress)).sendToTarget();
                    } else {
                        break;
                    }
                }
                // Unselecting the video track means the audio pass reads only audio samples.
                mediaExtractor.unselectTrack(muxerParams.getVideoExtractorIndex());
            }
            if (muxerParams.isAudioReady()) {
                mediaExtractor.selectTrack(muxerParams.getAudioExtractorIndex());
                // Audio re-seeks to the source time of the first video sample (or startUs without
                // video) and rebases its own timestamps from there.
                mediaExtractor.seekTo(audioSeekUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                bufferInfo.presentationTimeUs = -1;
                long lastSampleTime = -1;
                while (true) {
                    if (canceller.isCancelled()) {
                        break;
                    }
                    bufferInfo.offset = 0;
                    bufferInfo.size = mediaExtractor.readSampleData(buffer, 0);
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime = mediaExtractor.getSampleTime();
                    if (bufferInfo.presentationTimeUs == -1) {
                        bufferInfo.presentationTimeUs = 0;
                        lastSampleTime = sampleTime;
                    } else if (sampleTime <= lastSampleTime) {
                        bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs + 1;
                    } else {
                        bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs + (sampleTime - lastSampleTime);
                        lastSampleTime = sampleTime;
                    }
                    if (bufferInfo.presentationTimeUs <= durationUs) {
                        mediaMuxer.writeSampleData(muxerParams.getAudioMuxerIndex(), buffer, bufferInfo);
                        mediaExtractor.advance();
                        // Audio covers progress 0.8 to 1.0. Example: 1,500,000 µs of 3,000,000
                        // gives 0.9.
                        this.handler.obtainMessage(0, Float.valueOf(RangeUtils.clamp(((((float) bufferInfo.presentationTimeUs) * 0.2f) / ((float) durationUs)) + 0.8f, 0.0f, 1.0f))).sendToTarget();
                    } else {
                        break;
                    }
                }
                mediaExtractor.unselectTrack(muxerParams.getAudioExtractorIndex());
            }
            // stop() finalizes the MP4, and it runs even after a cancel so the muxer ends in a
            // stopped state.
            mediaMuxer.stop();
            // The move to the destination happens only if the cut was not cancelled and the temp
            // file exists with content.
            if (!this.canceller.isCancelled() && tempFile.exists()) {
                if (tempFile.length() > 0) {
                    // Describes the temp file as the source of the move: its path is the temp file
                    // and its display name is the destination path. The URI and title are null.
                    NamedPathSource source = new NamedPathSource() {
                        @Override
                        public Uri getUri(int index) {
                            return null;
                        }

                        @Override
                        public String getDisplayName() {
                            return VideoCutter.this.originalPath;
                        }

                        @Override
                        public String getTitle() {
                            return null;
                        }

                        @Override
                        public String getPath() {
                            return tempPath;
                        }
                    };
                    List operations = new ArrayList<>();
                    operations.add(new MediaMoveOperation(source));
                    FileOperationTask fileOperationTask = new FileOperationTask(AppContext.getInstance().getContext(), operations);
                    fileOperationTask.setFileListener(new ContentValuesWriter());
                    fileOperationTask.setProgressCallback(null);
                    // A positive count posts DataEvent.of(0) on EventBus and reports success;
                    // otherwise the cut reports failure. In both cases the finish message comes
                    // from here, so running stays set until the move reports back.
                    fileOperationTask.setProgressListener(new FileOperationTask.OperationListener() {
                        @Override
                        public void onFinished(List<FileOperation<? extends PathSource>> list, int count) {
                            if (count > 0) {
                                EventBus.getDefault().post(DataEvent.of(0));
                                handler.obtainMessage(1, Boolean.valueOf(true)).sendToTarget();
                            } else {
                                handler.obtainMessage(1, Boolean.valueOf(false)).sendToTarget();
                            }
                        }
                    });
                    OperationExecutor.getInstance().execute(fileOperationTask);
                    releaseExtractor(mediaExtractor);
                    releaseMuxer(mediaMuxer);
                    return;
                }
            }
            // Reached when the cut was cancelled or the temp file is missing or empty; the handler
            // still receives a what-1 message.
            this.handler.obtainMessage(1, Boolean.valueOf(false)).sendToTarget();
            releaseExtractor(mediaExtractor);
            releaseMuxer(mediaMuxer);
            return;
        } catch (Exception e) {
            this.handler.obtainMessage(1, Boolean.valueOf(false)).sendToTarget();
        } catch (Throwable th) {
            releaseExtractor(mediaExtractor);
            releaseMuxer(mediaMuxer);
            throw th;
        }
        releaseExtractor(mediaExtractor);
        releaseMuxer(mediaMuxer);
    }

    /**
     * Reads rotation, duration, width and height as strings. A value that could not be read stays
     * null and goes to NumberParser.parseInt with 0 as the fallback. Retriever failures are
     * logged, not thrown.
     */
    private static VideoMetadata readMetadata(String path) {
        String rotation = null;
        String duration = null;
        String width = null;
        String height = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Release on the success path is inside its own try so a release failure is only
            // logged and the values read are kept.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Logger.log("VideoCutter", e);
            }
        } catch (Exception e) {
            Logger.log("VideoCutter", e);
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e2) {
                    Logger.log("VideoCutter", e2);
                }
            }
        } catch (Throwable th) {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    Logger.log("VideoCutter", e);
                }
            }
            throw th;
        }
        VideoMetadata videoMetadata = new VideoMetadata();
        videoMetadata.setWidth(NumberParser.parseInt(width, 0));
        videoMetadata.setHeight(NumberParser.parseInt(height, 0));
        videoMetadata.setRotation(NumberParser.parseInt(rotation, 0));
        videoMetadata.setDuration(NumberParser.parseInt(duration, 0));
        return videoMetadata;
    }

    /**
     * Static; it reports a cut in progress in any instance.
     */
    public static boolean isRunning() {
        return running;
    }

    private void releaseExtractor(MediaExtractor mediaExtractor) {
        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (Exception e) {
                Logger.log("VideoCutter", e);
            }
        }
    }

    private void releaseMuxer(MediaMuxer mediaMuxer) {
        if (mediaMuxer != null) {
            try {
                mediaMuxer.release();
            } catch (Exception e) {
                Logger.log("VideoCutter", e);
            }
        }
    }

    /**
     * Both copy loops check this flag before each sample, and the handler stops forwarding
     * progress and results once it is set.
     */
    public void cancel() {
        this.canceller.cancel();
    }

    /**
     * A call while another cut is running is ignored without notice. The source is the entity's
     * data path; path is the destination, and both times are milliseconds from the start of the
     * source.
     */
    public void startCut(ImageEntity imageEntity, String path, long startMs, long endMs, ProgressListener progressListener) {
        if (!running) {
            this.sourcePath = imageEntity.getDataPath();
            this.startMs = startMs;
            this.endMs = endMs;
            this.originalPath = path;
            this.listener = progressListener;
            running = true;
            // Each cut runs on its own new thread, so trimVideo's blocking extractor and muxer
            // calls stay off the caller's thread.
            new Thread() {
                @Override
                public void run() {
                    VideoCutter.this.trimVideo();
                }
            }.start();
        }
    }
}
