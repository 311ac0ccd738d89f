/*
 * Runs real ffmpeg jobs through VTAFfmpegServiceWrapper bound to an in-process FfmpegService: MP3
 * extraction from a generated clip, a cut-and-join of two clips, and a failure on a missing input.
 * Setup registers the service's binder with Robolectric's shadow application, resets the wrapper
 * singleton, and idles the main looper so the new wrapper connects to that binder. Input clips
 * come from the ffmpeg binary on PATH, using lavfi test sources. A shared callback records finish,
 * error and the latest progress; waitDone polls those flags while draining the main looper.
 */
package com.prisario.ffmpegtrimlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.prisario.ffmpegtrimlib.convertmp3.VTAFfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.convertmp3.VtaCommoned;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.ConcatTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegService;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import util.AppContext;

/** Video to MP3 and cut + join, through VTAFfmpegServiceWrapper and FfmpegService. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegJobsTest {

    /**
     * Each test gets a fresh directory, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Index 0 is set by doFinish and index 1 by error; both start false for every test because
     * JUnit creates a new instance per test.
     */
    private final boolean[] done = new boolean[2];
    /**
     * -1 means no progress has been reported yet.
     */
    private final int[] lastProgress = {-1};
    private final VTAFfmpegServiceWrapper.CutCallback callback = new VTAFfmpegServiceWrapper.CutCallback() {
        @Override
        public void error() {
            done[1] = true;
        }

        @Override
        public void progress(int progress) {
            lastProgress[0] = progress;
        }

        @Override
        public void doFinish() {
            done[0] = true;
        }
    };

    private VTAFfmpegServiceWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        // Binder from a created service; once registered with the shadow, any bindService call for
        // that component receives it.
        IBinder binder = Robolectric.buildService(FfmpegService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FfmpegService.class), binder);
        Field instance = VTAFfmpegServiceWrapper.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Clearing the static INSTANCE makes get() build a new wrapper instead of reusing one
        // bound in an earlier test.
        instance.set(null, null);
        wrapper = VTAFfmpegServiceWrapper.get();
        // Runs queued main-thread work, such as the service connection callback that follows the
        // bind.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File makeVideo(String name, String color) throws Exception {
        File video = new File(tmp.getRoot(), name);
        // Builds a 1-second clip with a 440 Hz sine track and a 64x64 solid-colour video, encoded
        // as mpeg4 and aac. Because of -y, a second call with the same name overwrites the file.
        Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
                "-f", "lavfi", "-i", "color=c=" + color + ":s=64x64:d=1",
                "-shortest", "-c:v", "mpeg4", "-c:a", "aac", video.getPath())
                .redirectErrorStream(true).start();
        // waitFor returns false if ffmpeg is still running after 60 s; a non-zero exit value means
        // the clip was not made.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return video;
    }

    private void waitDone() throws InterruptedException {
        // The loop stops on finish, on error, or after 60 s; a timeout then fails the assertions
        // that follow.
        long end = System.currentTimeMillis() + 60_000;
        while (!done[0] && !done[1] && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void convertVideoToMp3() throws Exception {
        File video = makeVideo("in.mp4", "red");
        String out = new File(tmp.getRoot(), "out/audio.mp3").getPath();
        String[] cmd = VtaCommoned.extractAudioMp3(video.getPath(), out, 0, 1000, false, null);
        wrapper.exeCuteTask(new BackgroundTask(cmd, FfmpegTaskType.COMMON_TASK), 1000, callback);
        waitDone();
        assertTrue(done[0]);
        assertFalse(done[1]);
        File mp3 = new File(out);
        assertTrue(mp3.length() > 0);
        byte[] head = new byte[3];
        try (java.io.FileInputStream in = new java.io.FileInputStream(mp3)) {
            // ISO-8859-1 maps each byte to exactly one char, so the three bytes compare directly
            // with "ID3".
            in.read(head);
        }
        // an MP3 starts with an ID3 tag or an MPEG frame sync
        assertTrue(new String(head, "ISO-8859-1").equals("ID3") || (head[0] & 0xff) == 0xff);
        // At least one positive progress value must have arrived while the job ran.
        assertTrue(lastProgress[0] > 0);
    }

    /** A task queued with its own callback and no duration tells that callback when it is done. */
    @Test
    public void taskWithoutDurationTellsItsCallback() throws Exception {
        File video = makeVideo("in.mp4", "red");
        File mp3 = new File(tmp.getRoot(), "plain.mp3");
        // This uses the exeCuteTask overload that takes no duration argument.
        wrapper.exeCuteTask(new BackgroundTask(VtaCommoned.extractAudioMp3(video.getPath(), mp3.getPath(), 0, 1000, false, null),
                FfmpegTaskType.COMMON_TASK), callback);
        waitDone();
        assertTrue(done[0]);
        assertTrue(mp3.length() > 0);
    }

    /** A cut that starts 50 ms in is passed to ffmpeg as 0.050 s, not as half a second. */
    @Test
    public void cutStartBelowATenthOfASecondKeepsItsMilliseconds() throws Exception {
        String out = new File(tmp.getRoot(), "out/short.mp3").getPath();
        // Only the built command is inspected, so in.mp4 need not exist here.
        String[] cmd = VtaCommoned.extractAudioMp3(new File(tmp.getRoot(), "in.mp4").getPath(), out, 50, 1000, false, null);
        // The value after "-ss" is the start time; the 50 ms must be padded to three digits as
        // ".050".
        assertEquals("00:00:00.050", cmd[java.util.Arrays.asList(cmd).indexOf("-ss") + 1]);
    }

    @Test
    public void cutAndJoinTwoClips() throws Exception {
        File a = makeVideo("a.mp4", "red");
        File b = makeVideo("b.mp4", "blue");
        ConcatTask task = new ConcatTask();
        ArrayList<ConcatTask.VideoCut> cuts = new ArrayList<>();
        cuts.add(new ConcatTask.VideoCut(a.getPath(), 0, 500));
        cuts.add(new ConcatTask.VideoCut(b.getPath(), 0, 1000));
        task.setVideoCuts(cuts);
        // newFolder creates the folder that receives intermediate files for the join.
        task.setTempDataPath(tmp.newFolder("parts").getPath());
        File out = new File(tmp.getRoot(), "joined.mp4");
        task.setOutPath(out.getPath());
        wrapper.executeVideoConcat(task, callback);
        waitDone();
        assertTrue(done[0]);
        assertTrue(out.length() > 0);
        // The join leaves its list file, concat_list.txt, in the temp data path.
        assertTrue(new File(task.getTempDataPath(), "concat_list.txt").exists());
    }

    @Test
    public void failingCommandReportsError() throws Exception {
        // missing.mp4 is never created, so ffmpeg fails on its input.
        String[] cmd = VtaCommoned.extractAudioMp3(new File(tmp.getRoot(), "missing.mp4").getPath(),
                new File(tmp.getRoot(), "x.mp3").getPath(), 0, 1000, false, null);
        wrapper.exeCuteTask(new BackgroundTask(cmd, FfmpegTaskType.COMMON_TASK), 1000, callback);
        waitDone();
        assertTrue(done[1]);
        assertFalse(done[0]);

        // A failed conversion leaves the queue free: the next one runs and finishes.
        done[1] = false;
        // The second job needs a real input clip.
        File video = makeVideo("in.mp4", "red");
        File mp3 = new File(tmp.getRoot(), "next.mp3");
        wrapper.exeCuteTask(new BackgroundTask(VtaCommoned.extractAudioMp3(video.getPath(), mp3.getPath(), 0, 1000, false, null),
                FfmpegTaskType.COMMON_TASK), 1000, callback);
        waitDone();
        assertTrue(done[0]);
        assertTrue(mp3.length() > 0);
    }
}
