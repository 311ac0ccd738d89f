/*
 * Runs ffmpeg work for clients bound over a Messenger. The handler runs on the main looper, reads
 * each request and queues it on a single-thread executor, so commands run one at a time off the
 * main thread in arrival order. A kill request instead calls FFmpegCmd.exit at once. A plain
 * command arrives as a char sequence array with a key, and a concat task as a serialized
 * ConcatTask whose clips are cut to temp files and then joined. Each queued request ends with one
 * finish or error reply, and plain commands given a duration also send progress.
 */
package com.prisario.ffmpegtrimlib.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.prisario.ffmpegtrimlib.util.FfmpegUtil;
import com.prisario.ffmpegtrimlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ffmpeg.FFmpegCmd;

/**
 * Bound service that runs the ffmpeg tasks VTAFfmpegServiceWrapper sends over Messenger, one at a
 * time. Message.what is the FfmpegTaskType id; replies go to msg.replyTo: 0 bad request, 1 task
 * (named by task_key) finished, 2 task failed, 3 progress in percent in arg1.
 */
public class FfmpegService extends Service {

    private static final String TAG = "FfmpegService";
    public static final int REPLY_ABNORMAL = 0;
    public static final int REPLY_FINISH = 1;
    public static final int REPLY_ERROR = 2;
    public static final int REPLY_PROGRESS = 3;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so requests are read there while the work runs on the executor.
     */
    private final Messenger messenger = new Messenger(new ServiceHandler(Looper.getMainLooper()));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        FFmpegCmd.exit();
        // shutdownNow interrupts the running work and drops queued tasks, which then send no
        // reply.
        executor.shutdownNow();
        super.onDestroy();
    }

    private class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Fields are copied into finals here because the Message is recycled once
            // handleMessage returns, before the queued task runs.
            final Messenger client = msg.replyTo;
            final Bundle data = msg.getData();
            // arg1 carries the expected output duration in ms and is used only for progress.
            final int duration = msg.arg1;
            if (msg.what == FfmpegTaskType.KILL_SERVER.getId()) {
                // Handled at once on the main thread rather than queued, so it can reach a command
                // that is already running. No reply is sent.
                FFmpegCmd.exit();
                return;
            }
            if (msg.what == FfmpegTaskType.VIDEO_CONCAT.getId()) {
                // Gives the bundle the loader to unpack the ConcatTask with.
                data.setClassLoader(ConcatTask.class.getClassLoader());
                final ConcatTask task = (ConcatTask) data.getSerializable("command_task");
                if (task == null) {
                    reply(client, REPLY_ABNORMAL, 0, null);
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = runConcat(task, client);
                        reply(client, ok ? REPLY_FINISH : REPLY_ERROR, 0, task.getId());
                    }
                });
                return;
            }
            CharSequence[] array = data.getCharSequenceArray("command_string");
            final String key = data.getString("task_key");
            // A missing or empty command array gets an abnormal reply carrying the key, and
            // nothing is queued.
            if (array == null || array.length == 0) {
                reply(client, REPLY_ABNORMAL, 0, key);
                return;
            }
            final String[] commands = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                commands[i] = array[i].toString();
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    int code = runCommand(commands, duration, client);
                    reply(client, code == 0 ? REPLY_FINISH : REPLY_ERROR, 0, key);
                }
            });
        }
    }

    private int runCommand(String[] commands, final int duration, final Messenger client) {
        LogUtils.i(TAG, "run: " + java.util.Arrays.toString(commands));
        return FFmpegCmd.exec(commands, new FFmpegCmd.OnCmdExecListener() {
            @Override
            public void onProgress(long timeMs) {
                if (duration > 0) {
                    // Percent of the duration, capped at 100: 5000 ms into a 20000 ms output gives
                    // 25. The multiply is done in long, so large times don't overflow before the
                    // divide.
                    reply(client, REPLY_PROGRESS, (int) Math.min(100, timeMs * 100 / duration), null);
                }
            }
        });
    }

    /**
     * Cuts each clip into the temp folder, lists the pieces for the concat demuxer and joins them.
     */
    private boolean runConcat(ConcatTask task, Messenger client) {
        List<ConcatTask.VideoCut> cuts = task.getVideoCuts();
        // A task with no clips or no output path fails before anything runs.
        if (cuts == null || cuts.isEmpty() || task.getOutPath() == null) {
            return false;
        }
        String tempDir = task.getTempDataPath() != null ? task.getTempDataPath()
                : new File(getCacheDir(), "concat").getAbsolutePath();
        FfmpegUtil.createPath(tempDir);
        List<String> names = new ArrayList<>();
        // The pieces take the output's extension, such as mp4 for out.mp4, so ffmpeg writes them
        // in the same container.
        String ext = task.getOutPath().substring(task.getOutPath().lastIndexOf('.') + 1);
        for (int i = 0; i < cuts.size(); i++) {
            ConcatTask.VideoCut cut = cuts.get(i);
            String piece = new File(tempDir, "part_" + i + "." + ext).getAbsolutePath();
            String[] cmd = {"ffmpeg", "-ss", FfmpegUtil.getCutForamt(cut.getStartTime()), "-t",
                    FfmpegUtil.getCutForamt(cut.getPeriodTime()), "-i", cut.getPath(), "-y", piece};
            // A duration of 0 means no progress replies for the pieces. The first failed cut ends
            // the task with an error.
            if (runCommand(cmd, 0, client) != 0) {
                return false;
            }
            names.add(piece);
        }
        String list = new File(tempDir, "concat_list.txt").getAbsolutePath();
        FfmpegUtil.insertVideoFileName(list, names.toArray(new String[0]));
        FfmpegUtil.checkOrCreateParentFolder(task.getOutPath());
        // The concat demuxer reads the list file. -safe 0 lets it accept the absolute piece paths,
        // and -c copy joins the streams without re-encoding.
        String[] cmd = {"ffmpeg", "-f", "concat", "-safe", "0", "-i", list, "-c", "copy", "-y", task.getOutPath()};
        return runCommand(cmd, 0, client) == 0;
    }

    private void reply(Messenger client, int what, int arg1, String key) {
        // Without replyTo the result is dropped. A failed send, such as to a client that is gone,
        // is only logged.
        if (client == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        Bundle bundle = new Bundle();
        bundle.putString("task_key", key);
        message.setData(bundle);
        try {
            client.send(message);
        } catch (RemoteException e) {
            LogUtils.i(TAG, "reply failed: " + e.getMessage());
        }
    }
}
