/*
 * Sets out the engine contract BassPlayer drives: loading, transport, volume and speed, plus the
 * queries it polls for progress and state. BassPlayer sends a state update after play() only when
 * it returns true, and after pause() in stop only when it returns true.
 */
package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * {@link MediaItem}的播放引擎
 * <p>
 * 提供媒体加载，播放控制和信息检索功能。
 */
public interface PlayerEngine {

    /**
     * 加载指定的媒体项
     */
    void load(MediaItem mi, boolean autoStart, boolean forceSeek);

    /**
     * 设置回调监听器，接收播放事件
     */
    void setCallback(PlayerEventListener callback);

    /**
     * 将播放表面附加到引擎
     */
    void setDisplay(RenderTarget surface);

    /**
     * @param volumeLeft  左声道
     * @param volumeRight 右声道
     */
    void setVolume(float volumeLeft, float volumeRight);

    /**
     * 释放资源
     */
    void release();

    /**
     * 设置是否自动播放
     */
    void setAutoPlay(boolean autoPlay);

    /**
     * 跳转到指定位置
     */
    void seekTo(int value);

    /**
     * 开始或恢复播放
     */
    boolean play();

    /**
     * 暂停播放
     */
    boolean pause();

    void setSpeed(float speed);

    /**
     * Sets pitch and speed together; BassPlayer calls it at construction and before every playItem
     * with the saved preferences.
     */
    void setGain(float pitch, float speed);

    float getSpeed();

    int getPosition();

    boolean isPlaying();

    boolean isReady();

    /**
     * BassPlayer treats state 2 as loaded: for the same item it skips reloading.
     */
    int getState();

    int getDuration();

    /**
     * @return 当前媒体项，可能为null
     */
    MediaItem getCurrentItem();
}
