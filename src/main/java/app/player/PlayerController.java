/*
 * Contract for the layer that loads items and sets auto-play, the play mode, the output and the
 * render target.
 */
package app.player;

import app.state3.IndexBox;
import app.state3.IntBox;

import com.prisario.mediaplayer.entity.MediaItem;

public interface PlayerController {
    void setAutoPlay(boolean auto);

    void load(MediaItem item, boolean two);

    void setPlayMode(CompleteInfo playMode);

    void setOutput(IndexBox indexBox);

    void setRenderTarget(IntBox mode);
}
