package app.browser.ui;

import android.content.Intent;
import android.speech.RecognizerIntent;

import util.AppContext;

/**
 * Voice search is offered when some app on the device handles speech recognition.
 */
public class VoiceSearchSettings {

    private static final VoiceSearchSettings instance = new VoiceSearchSettings();

    public static VoiceSearchSettings getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return intent.resolveActivity(AppContext.getInstance().getApplication().getPackageManager()) != null;
    }
}
