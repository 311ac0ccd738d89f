/*
 * Checks that OldVideoPlayActivity plays a video handed to it as an ImageEntity and closes itself
 * when playback ends. The test writes a small file, wraps its path in an entity marked as video
 * and passes it under EXTRA_IMAGE_ENTITY. It then reads the name label and the VideoView's shadow
 * to confirm the path and the started state. Two taps must show and then hide the controls, and
 * firing the registered completion listener must leave the activity finishing.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.OldVideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import util.AppContext;

/** A video handed over as an ImageEntity plays at once and the screen closes at its end. */
@RunWith(RobolectricTestRunner.class)
public class OldVideoPlayTest {

    @Test
    public void videoPlaysAndScreenClosesWhenItEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application is handed to the AppContext singleton first, so it is in place before
        // the activity is built.
        AppContext.getInstance().setApplication(app);
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/party.mp4");
        // FileOutputStream cannot create missing parent folders, so DCIM/Camera is made first.
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes are not a real video; the shadow VideoView only records the URI and
            // state and never decodes the file.
            out.write(new byte[2048]);
        }
        ImageEntity entity = new ImageEntity();
        entity.setPath(video.getAbsolutePath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        Intent intent = new Intent(app, OldVideoPlayActivity.class).putExtra(OldVideoPlayActivity.EXTRA_IMAGE_ENTITY, entity);

        OldVideoPlayActivity activity = Robolectric.buildActivity(OldVideoPlayActivity.class, intent).setup().get();
        assertEquals("party.mp4", ((TextView) activity.findViewById(R.id.FILE_NAME_TEXT)).getText().toString());
        VideoView videoView = activity.findViewById(R.id.VIDEO_VIEW);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video.getAbsolutePath(), shadow.getVideoURIString());
        // START means start() was called during setup(), with no tap needed.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // A tap on the video shows the controls, the next one hides them.
        View controls = activity.findViewById(R.id.CONTROLS_LAYOUT);
        // The controls begin INVISIBLE, not GONE, so they keep their place in the layout while
        // hidden.
        assertEquals(View.INVISIBLE, controls.getVisibility());
        videoView.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        videoView.performClick();
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // The listener the activity registered is invoked directly, as at the end of playback; the
        // null player passes only because that listener never touches its argument.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }
}
