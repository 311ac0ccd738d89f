// Stand-in for ijkplayer's misc.IjkTrackInfo, built from android.media.MediaPlayer.TrackInfo.
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String title; // MediaPlayer reports a track's language, which serves as its title

    public IjkTrackInfo(int trackType, String title) {
        this.trackType = trackType;
        this.title = title;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return title;
    }
}
