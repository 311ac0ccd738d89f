/*
 * Shows a dialog of facts about one media item: name, duration, size, resolution, date, paths, and
 * one line each for the video and audio streams. The fixed facts come straight from the MediaItem
 * in onCreateView. The stream facts are probed away from the main thread once the view exists.
 * onViewCreated hands a two-slot array to loadStreamInfo, which fills slot 0 with the video line
 * and slot 1 with the audio line on the IO executor. It then posts the array to the main thread,
 * where any slot still null hides its label and text.
 */
package app.dialog2;

import android.content.res.Configuration;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.concurrent.ThreadPools;
import app.music.util.EditTextUtil;
import app.music.util.TimeFormatter;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.resources.StringRes;
import theme.Theme;
import app.util.DateFormatter;
import util.FileUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.ScreenUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialogFragment;

import java.io.IOException;

/**
 * The probe running in the background reads mediaItem, and the posted update reads the four stream
 * views. Both are assigned in onCreateView, which must run before onViewCreated starts loading.
 */
public class MediaInfoDialog extends BaseDialogFragment implements View.OnClickListener {

    private MediaItem mediaItem;
    private TextView videoInfo;
    private TextView videoLabel;
    private TextView audioInfo;
    private TextView audioLabel;

    /**
     * Maps a video MIME type to a short codec label; any type not listed yields "h264".
     */
    private String videoCodecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "h265";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                return "mpeg2";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "av1";
            default:
                return "h264";
        }
    }

    /**
     * Maps an audio MIME type to a short codec label for the audio line; any type not listed
     * yields "aac".
     */
    private String audioCodecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mpeg";
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return "amr";
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "vorbis";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "raw";
            case MediaFormat.MIMETYPE_AUDIO_QCELP:
                return "qcelp";
            case MediaFormat.MIMETYPE_AUDIO_AC4:
                return "ac4";
            case MediaFormat.MIMETYPE_AUDIO_EAC3_JOC:
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
                return "eac3";
            case MediaFormat.MIMETYPE_AUDIO_SCRAMBLED:
                return "scrambled";
            case MediaFormat.MIMETYPE_AUDIO_MSGSM:
                return "gsm";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "opus";
            case MediaFormat.MIMETYPE_AUDIO_AMR_NB:
                return "3gp";
            default:
                return "aac";
        }
    }

    /**
     * Joins the parts with commas, e.g. "VIDEO,h264,2000kb/s,1920x1080,30fps". The bitrate must
     * already be in kb/s. Zero or below drops that part; the caller passes -1 when the rate is
     * unknown.
     */
    private String buildVideoDescription(String codec, int bitrate, String resolution, int frameRate) {
        StringBuilder builder = new StringBuilder();
        builder.append("VIDEO,");
        builder.append(codec + ",");
        if (bitrate > 0) {
            builder.append(bitrate + "kb/s,");
        }
        builder.append(resolution + ",");
        builder.append(frameRate + "fps");
        return builder.toString();
    }

    /**
     * Unlike the video variant, this takes the bitrate in bits per second and divides it here. For
     * example, 128000 prints "128kb/s", and 0 (no bitrate key) leaves the part out.
     */
    private String buildAudioDescription(String codec, int bitrate, int sampleRate) {
        StringBuilder builder = new StringBuilder();
        builder.append("AUDIO,");
        builder.append(codec + ",");
        if (bitrate > 0) {
            builder.append(bitrate / 1000 + "kb/s,");
        }
        builder.append(sampleRate + "Hz");
        return builder.toString();
    }

    /**
     * Opens the file twice: the retriever supplies the container's total bitrate and the extractor
     * the per-track formats. Any exception is logged, and slots not yet written stay null, which
     * hides their rows. Examples are a format key missing for getInteger or a bitrate string that
     * does not parse.
     */
    private void probeStreamInfo(String[] output) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaItem.getFilePath());
            // Total file bitrate in bits per second as a string; null or empty becomes -1 below.
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

            extractor.setDataSource(mediaItem.getFilePath());
            // With two or more tracks, only the first two are examined; a single track is
            // classified by its MIME type. With no tracks, getTrackFormat(0) throws and both slots
            // stay null.
            if (extractor.getTrackCount() > 1) {
                // Track 0 is taken as video and track 1 as audio; the video bitrate is the total minus the audio bitrate.
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                MediaFormat audioFormat = extractor.getTrackFormat(1);
                String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
                // Stays 0 when the audio track has no bitrate key. The video figure then equals
                // the whole file bitrate, and the audio line omits its rate.
                int audioBitrate = 0;
                if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE))
                    audioBitrate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);

                if (videoMime != null && videoMime.contains("video")) {
                    // For example, a total of "2128000" with audio at 128000 gives (2128000 -
                    // 128000) / 1000 = 2000 kb/s.
                    output[0] = buildVideoDescription(videoCodecName(videoMime), TextUtils.isEmpty(value) ? -1 : (Integer.parseInt(value) - audioBitrate) / 1000, videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + videoFormat.getInteger(MediaFormat.KEY_HEIGHT), videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
                }
                if (audioMime != null && audioMime.contains("audio")) {
                    output[1] = buildAudioDescription(audioCodecName(audioMime), audioBitrate, audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            } else {
                MediaFormat format = extractor.getTrackFormat(0);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.contains("video")) {
                    // A lone video track gets the full container bitrate, so "1500000" becomes
                    // 1500 kb/s.
                    output[0] = buildVideoDescription(videoCodecName(mime), TextUtils.isEmpty(value) ? -1 : Integer.parseInt(value) / 1000, format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT), format.getInteger(MediaFormat.KEY_FRAME_RATE));
                } else if (mime != null && mime.contains("audio")) {
                    // A lone audio track reads its bitrate from its own format, so the key must be
                    // present or getInteger throws.
                    output[1] = buildAudioDescription(audioCodecName(mime), format.getInteger(MediaFormat.KEY_BIT_RATE), format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG)
                Log.d("whlog", "getVideoStreamInfo: " + e.toString());
            e.printStackTrace();
        } finally {
            // Both handles are released whether or not probing succeeded. The retriever's release
            // declares IOException, which is rethrown here unchecked.
            extractor.release();
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Posted to the main thread because the caller runs on the IO worker. Each stream's label and
     * text are shown or hidden together, depending on whether its slot was filled.
     */
    private void updateInfoViews(final String[] streamInfo) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                videoLabel.setVisibility(streamInfo[0] == null ? View.GONE : View.VISIBLE);
                videoInfo.setVisibility(streamInfo[0] == null ? View.GONE : View.VISIBLE);
                if (streamInfo[0] != null)
                    videoInfo.setText(streamInfo[0]);

                audioLabel.setVisibility(streamInfo[1] == null ? View.GONE : View.VISIBLE);
                audioInfo.setVisibility(streamInfo[1] == null ? View.GONE : View.VISIBLE);
                if (streamInfo[1] != null)
                    audioInfo.setText(streamInfo[1]);
            }
        });
    }

    /**
     * The same array is written by probeStreamInfo and then read by the posted update. The update
     * is queued only after probing returns, so it sees the final contents.
     */
    private void loadStreamInfo(final String[] streamInfo) {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                probeStreamInfo(streamInfo);
                updateInfoViews(streamInfo);
            }
        });
    }

    /**
     * Stores the item under the "video" key that onCreateView reads back.
     */
    public static MediaInfoDialog newInstance(MediaItem mediaItem) {
        MediaInfoDialog dialog = new MediaInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Landscape keeps the base width. Portrait uses a share of the screen width: 60% on tablets
     * and 92% otherwise, e.g. 1080 × 0.92 = 993.6, truncated to 993.
     */
    @Override
    protected int getDialogWidth(Configuration newConfig) {
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        boolean pad = ScreenUtils.isPad(activity);

        if (landscape) {
            return super.getDialogWidth(newConfig);
        }

        return (int) (ScreenUtils.getScreenWidth(activity) * (pad ? 0.6f : 0.92f));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // TextViews tagged "dialogView" take the theme's dialog text color and report the tag as
        // handled; other tags go to the base class.
        if ("dialogView".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getDialogTextColor());
            return true;
        }

        return super.interpretTag(theme, tag, view);
    }

    /**
     * Only the OK button uses this listener, and it closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because every row below and the later probe read this item.
        mediaItem = getArguments().getParcelable("video");

        View view = inflater.inflate(LayoutRes.dialog_media_info, container, false);
        view.findViewById(ResourceIdsG.dialog_button_ok).setOnClickListener(this);
        // The dialog offers a single button, so cancel is hidden.
        view.findViewById(ResourceIdsG.dialog_button_cancel).setVisibility(View.GONE);
        TextView nameView = view.findViewById(ResourceIdsG.info_name);
        TextView durationView = view.findViewById(ResourceIdsG.info_duration);
        TextView sizeView = view.findViewById(ResourceIdsG.info_size);
        TextView resolutionView = view.findViewById(ResourceIdsG.info_resolution);
        TextView sourcePathView = view.findViewById(ResourceIdsG.info_source);
        TextView dateView = view.findViewById(ResourceIdsG.info_date);
        TextView filePathView = view.findViewById(ResourceIdsG.info_path);
        videoLabel = view.findViewById(ResourceIdsG.info_video_title);
        videoInfo = view.findViewById(ResourceIdsG.info_video);
        audioLabel = view.findViewById(ResourceIdsG.info_audio_title);
        audioInfo = view.findViewById(ResourceIdsG.info_audio);


        // An empty category makes the name show as not available, whatever display name could be
        // built.
        if (TextUtils.isEmpty(mediaItem.getCategory())) {
            nameView.setText(StringRes.info_not_available);
        } else {
            nameView.setText(EditTextUtil.getDisplayName(mediaItem));
        }
        // The item's position value is shown as the duration, and 0 means unknown.
        if (mediaItem.getPosition() == 0) {
            durationView.setText(StringRes.info_not_available);
        } else {
            durationView.setText(TimeFormatter.formatShortDuration(mediaItem.getPosition()));
        }
        sizeView.setText(TimeFormatter.formatFileSize(mediaItem.getSize()));
        // Resolution counts as unknown only when both sides are 0; a single zero side still
        // prints, e.g. "0 x 720".
        if (mediaItem.getWidth() == 0 && mediaItem.getHeight() == 0) {
            resolutionView.setText(StringRes.info_not_available);
        } else {
            resolutionView.setText(mediaItem.getWidth() + " x " + mediaItem.getHeight());
        }
        dateView.setText(DateFormatter.format(mediaItem.getAddedTime(), "yyyy-MM-dd"));
        filePathView.setText(mediaItem.getFilePath());
        // Network items show the parent of their network path; local items show the parent of
        // their file path.
        if (mediaItem.isNetwork()) {
            sourcePathView.setText(FileUtils.getParentPath(mediaItem.getNetPath(), false));

        } else {
            sourcePathView.setText(FileUtils.getParentPath(mediaItem.getFilePath(), false));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh array on each view creation, with both slots null until the probe fills them.
        String[] vais = new String[2];
        loadStreamInfo(vais);
    }
}
