/*
 * Declares the calls that style a lyric display (colors, layout, text size, transparency, time
 * display), seek it to a position, and give it a LyricView.
 */
package lyric;

import com.prisario.music.model.lrc.view.LyricView;

public interface LyricViewListener {
    void setLineColor(int color);

    void setHighlightColor(int color);

    void setShadowColor(int color);

    void seekTo(long position);

    void setGravity(int gravity);

    void setTextSize(float size);

    void setLineSpacing(float space);

    void setOffset(float offset);

    void setAlpha(int alpha);

    void setShowTime(boolean show);

    void setScale(float f);

    void setLyricView(LyricView lyricView);
}
