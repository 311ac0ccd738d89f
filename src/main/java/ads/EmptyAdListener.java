/*
 * No-op implementation of all four AdListener2 callbacks, for callers that need a listener but
 * ignore every event.
 */
package ads;

public class EmptyAdListener implements AdListener2 {
    @Override
    public void onAdUsed() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdReady(boolean loaded) {

    }
}
