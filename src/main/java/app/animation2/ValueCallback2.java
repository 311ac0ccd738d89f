/*
 * Supplies a value for an animated property: getInterpolatedValue fills the held FrameInfo with
 * the current keyframe data and passes the result to getValue. By default getValue ignores that
 * data and returns the stored value, and subclasses can override it to compute from the frame
 * data.
 */
package app.animation2;

import app.keyframe.KeyframeAnimation;

public class ValueCallback2<T> {
    protected T value;
    private final FrameInfo<T> frameInfo = new FrameInfo<>();
    private KeyframeAnimation<?, ?> animation;

    public ValueCallback2(T value) {
        this.value = value;
    }

    public T getValue(FrameInfo<T> frameInfo) {
        return value;
    }

    public final T getInterpolatedValue(float linearKeyframeProgress, float interpolatedKeyframeProgress, T startValue, T endValue, float startFrame, float endFrame, float overallProgress) {
        return getValue(frameInfo.set(linearKeyframeProgress, interpolatedKeyframeProgress, startValue, endValue, startFrame, endFrame, overallProgress));
    }

    public final void setAnimation(KeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }
}
