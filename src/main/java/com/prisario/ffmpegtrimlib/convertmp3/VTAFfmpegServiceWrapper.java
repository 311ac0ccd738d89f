/*
 * Queues ffmpeg jobs on the client side and feeds them one at a time to FfmpegService over a bound
 * Messenger. A task is added to the tasks list and sent at once only when the service is bound and
 * idle. Otherwise it waits, and onServiceConnected or a finish reply calls switchNext to send the
 * head of the list. Replies arrive in ClientHandler, which removes the finished or failed task and
 * moves on. The bind flag, status, current task and a single callback are shared by all tasks, so
 * a newer caller's callback replaces the older one for the rest of the queue.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.ConcatTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegService;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegStatus;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;
import com.prisario.ffmpegtrimlib.util.LogUtils;
import com.prisario.ffmpegtrimlib.util.ObjectUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reflect.support.ReflectUtils;

import util.AppContext;
import util.Logger;

public class VTAFfmpegServiceWrapper {

    /**
     * Set once by get() under a class lock; volatile so a thread never sees a half-built instance
     * through the unlocked first check.
     */
    private volatile static VTAFfmpegServiceWrapper INSTANCE;
    /**
     * Pending tasks in send order, where index 0 is the next to run; a running task stays in the
     * list until a reply removes it.
     */
    private final CopyOnWriteArrayList<BackgroundTask> tasks;
    /**
     * True from onServiceConnected until an unbind, a disconnect or a failed send; switchNext and
     * the exeCuteTask overloads dispatch nothing while it is false.
     */
    private boolean isConnect;
    private Messenger serviceMessenger = null;
    private  CutCallback cutCallback;
    /**
     * Set as replyTo on every outgoing message so that the service's replies reach ClientHandler.
     */
    private final Messenger clientMessenger = new Messenger(new ClientHandler());
    private BackgroundTask currentTask;
    private final Handler handler;
    /**
     * Starts null, so the exeCuteTask overloads only queue until the first switchNext after
     * connecting either sends the head task or, with an empty list, sets EXECUTE_IDLE.
     */
    private FfmpegStatus ffmpegStatus;
    private final Context mApplicationContext;
    private static final String TAG = "FfmpegCutService";

    public static VTAFfmpegServiceWrapper get() {
        if (INSTANCE == null) {
            synchronized (VTAFfmpegServiceWrapper.class) {
                if (INSTANCE == null) {
                    // Building the instance also starts the bind, so the first call to get()
                    // begins connecting to the service.
                    INSTANCE = new VTAFfmpegServiceWrapper();
                }
            }
        }
        return INSTANCE;
    }

    private VTAFfmpegServiceWrapper() {
        tasks = new CopyOnWriteArrayList<>();
        mApplicationContext = AppContext.getInstance().getContext();
        // A default Handler uses the calling thread's Looper, so get() must first run on a thread
        // that has one, such as the main thread; it serves only the delayed rebind.
        handler = new Handler();
        startService();
    }
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(TAG, "客户端 onServiceConnected");
            serviceMessenger = new Messenger(service);
            isConnect =true;
            // Sends any tasks queued while unbound; with an empty list this only marks the wrapper
            // idle.
            switchNext();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            isConnect =false;
            LogUtils.i(TAG, "客户端 onServiceDisconnected:" + System.currentTimeMillis());
            // The queue and current task are kept, so after a rebind onServiceConnected resends
            // the interrupted head task from the start.
            ffmpegStatus = FfmpegStatus.EXECUTE_IDLE;
            if (cutCallback != null) {
                cutCallback.error();
            }
        }
    };

    /**
     * Rebinds after 500 ms, and only while unbound; the delay is posted on handler, so onDestroy
     * can cancel a pending rebind.
     */
    private void restartService() {
        if (!isConnect) {
            stopService();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startService();
                }
            }, 500);
        }
    }

    /**
     * Packs one task: what carries the task type id, arg1 the first extra value (the duration when
     * given), and the bundle holds the commands and the task key echoed back in finish replies.
     * Status becomes EXECUTE_START before the send, even when there is no messenger and nothing is
     * sent. A RemoteException marks the wrapper unbound and reports an error to the current
     * callback.
     */
    private void sendCommands(String key, int taskId, String[] commands, Integer... arg) {
        LogUtils.i(TAG, "sendCommands:" + System.currentTimeMillis());
        ffmpegStatus = FfmpegStatus.EXECUTE_START;
        Message message = Message.obtain();
        message.what = taskId;
        if (arg != null && arg.length != 0) {
            message.arg1 = arg[0];
        }
        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("command_string", commands);
        bundle.putString("task_key", key);
        message.setData(bundle);
        message.replyTo = clientMessenger;
        try {
            LogUtils.i(TAG, "客户端向service发送信息+" + Arrays.toString(commands) + ",serviceMessenger:" + serviceMessenger);
            if (serviceMessenger != null) {
                serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            LogUtils.i(TAG, "客户端向service发送消息失败: " + e.getMessage());
            isConnect = false;
            if (cutCallback != null) {
                cutCallback.error();
            }
        }
    }

    public void stopService() {
        if (isConnect) {
            isConnect = false;
            mApplicationContext.unbindService(conn);
        }
    }

    public void startService() {
        Log.d(TAG, "startService: 启动服务");
        Intent service = new Intent(mApplicationContext, FfmpegService.class);
        ReflectUtils.bindService(mApplicationContext, service, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the queue and unbinds before sending KILL_SERVER; stopService leaves serviceMessenger
     * set, so the kill message still goes through the messenger from the last bind if there was
     * one.
     */
    public void killTask() {
        stopService();
        isConnect =false;
        tasks.clear();
        sendCommands("", FfmpegTaskType.KILL_SERVER.getId(), new String[0]);
    }

    /**
     * Runs replies on the thread whose Looper was current when clientMessenger was built, and each
     * reply acts on the singleton.
     */
    private static class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            VTAFfmpegServiceWrapper vtaServiceWrapper = VTAFfmpegServiceWrapper.get();
            if (vtaServiceWrapper != null) {
                LogUtils.i(TAG, "ClientHandler -> handleMessage->" + msg.what);
                switch (msg.what) {
                    // Abnormal exit: the running task is dropped and the callback is cleared
                    // without being told; a rebind starts only if the connection flag is already
                    // false.
                    case FfmpegService.REPLY_ABNORMAL:
                        if (vtaServiceWrapper.currentTask != null) {
                            Logger.e(TAG, "客户端收到service的消息异常指令:" + Arrays.toString(vtaServiceWrapper.currentTask.getCommands()));
                        }
                        if (!ObjectUtils.isEmpty(vtaServiceWrapper.tasks)) {
                            vtaServiceWrapper.tasks.remove(vtaServiceWrapper.currentTask);
                        }
                        vtaServiceWrapper.currentTask = null;
                        // Rebind if the connection is gone
                        vtaServiceWrapper.restartService();
                        vtaServiceWrapper.cutCallback = null;
                        break;
                    // Finish reply: the task is matched by its echoed key, not by currentTask.
                    // doFinish fires only once the list is empty, so three queued commands give
                    // one doFinish after the third, and the callback is then cleared.
                    case FfmpegService.REPLY_FINISH:
                        String id = msg.getData().getString("task_key");
                        if (!ObjectUtils.isEmpty(vtaServiceWrapper.tasks)) {
                            BackgroundTask task = vtaServiceWrapper.findTask(id);
                            vtaServiceWrapper.tasks.remove(task);
                        }
                        if (!ObjectUtils.isEmpty(vtaServiceWrapper.tasks)) {
                            vtaServiceWrapper.switchNext();
                        } else {
                            vtaServiceWrapper.ffmpegStatus = FfmpegStatus.EXECUTE_IDLE;
                            vtaServiceWrapper.currentTask = null;
                            Logger.e(TAG, "客户端收到Service的消息isFinish: " + vtaServiceWrapper.ffmpegStatus);
                            if (vtaServiceWrapper.cutCallback != null) {
                                vtaServiceWrapper.cutCallback.doFinish();
                                vtaServiceWrapper.cutCallback = null;
                            }

                        }
                        break;
                    case FfmpegService.REPLY_PROGRESS:
                        if (vtaServiceWrapper.cutCallback != null) {
                            Logger.e(TAG, "客户端收到service的消息progress:" + msg.arg1);
                            // arg1 is passed on exactly as the service set it.
                            vtaServiceWrapper.cutCallback.progress(msg.arg1);
                        }
                        break;
                    // The failed task is dropped and the queue moves on (idle when it is empty).
                    case FfmpegService.REPLY_ERROR:
                        if (!ObjectUtils.isEmpty(vtaServiceWrapper.tasks)) {
                            vtaServiceWrapper.tasks.remove(vtaServiceWrapper.currentTask);
                        }
                        vtaServiceWrapper.currentTask = null;
                        // The callback is told but kept, so it still receives progress and finish
                        // for later tasks.
                        if (vtaServiceWrapper.cutCallback != null) {
                            vtaServiceWrapper.cutCallback.error();
                        }
                        vtaServiceWrapper.switchNext();
                        break;
                }
            }
        }
    }

    /**
     * Picks the head of the list without removing it; a ConcatTask is sent as a serialized object,
     * others as a command array with their stored duration as arg1.
     */
    private void switchNext() {
        if (tasks.size() > 0 && isConnect) {
            currentTask = tasks.get(0);
            if (currentTask instanceof ConcatTask) {
                executeVideoConcat((ConcatTask) currentTask);
            } else {
                sendCommands(currentTask.getId(), currentTask.getFfmpegTaskType().getId(), currentTask.getCommands(), currentTask.getDuration());
            }
        } else {
            ffmpegStatus = FfmpegStatus.EXECUTE_IDLE;
            Logger.e(TAG, "无任务： " + ffmpegStatus);
            currentTask = null;
        }
    }

    /**
     * Returns null for a null id, an empty list or no match; the finish case then calls
     * remove(null), which leaves the list unchanged.
     */
    private BackgroundTask findTask(String id) {
        if (ObjectUtils.isEmpty(tasks) || id == null) {
            return null;
        }
        for (BackgroundTask task : tasks) {
            if (task.getId().equals(id)) {
                return task;
            }
        }
        return null;
    }

    /**
     * The given callback replaces the one set earlier. When the service is busy or unbound, the
     * task is only queued.
     */
    public void exeCuteTask(BackgroundTask task, CutCallback callback) {
        this.cutCallback = callback;
        tasks.add(task);
        if (ffmpegStatus == FfmpegStatus.EXECUTE_IDLE && isConnect ) {
            currentTask = task;
            sendCommands(task.getId(), currentTask.getFfmpegTaskType().getId(), currentTask.getCommands());
        }
    }

    /**
     * The duration is also stored on the task, so a later switchNext resend still carries it as
     * arg1.
     */
    public void exeCuteTask(BackgroundTask task, int dutation,  CutCallback callback) {
        this.cutCallback = callback;
        task.setDuration(dutation);
        tasks.add(task);
        if (ffmpegStatus == FfmpegStatus.EXECUTE_IDLE && isConnect) {
            currentTask = task;
            sendCommands(task.getId(), currentTask.getFfmpegTaskType().getId(), currentTask.getCommands(), dutation);
        }
    }


    /**
     * Each command array becomes its own COMMON_TASK; when idle and bound, the head of the list is
     * sent and the rest wait for finish replies.
     */
    public void exeCuteTask(List<String[]> commonds, CutCallback callback) {
        this.cutCallback = callback;
        for (String[] command : commonds) {
            BackgroundTask task = new BackgroundTask(command, FfmpegTaskType.COMMON_TASK);
            tasks.add(task);
        }
        if (ffmpegStatus == FfmpegStatus.EXECUTE_IDLE && isConnect && !ObjectUtils.isEmpty(tasks)) {
            currentTask = tasks.get(0);
            sendCommands(currentTask.getId(), currentTask.getFfmpegTaskType().getId(), currentTask.getCommands());
        }
    }

    /**
     * Has no effect while bound; otherwise it schedules the delayed rebind.
     */
    public void checkService() {
        Logger.log(TAG,"checkService isConnect = "+isConnect);
        if (!isConnect) {
            restartService();
        }
    }

    /**
     * Sends the whole task serialized under command_task instead of a command array; unlike
     * sendCommands, it does not set the status.
     */
    public void executeVideoConcat(ConcatTask task) {
        Message message = Message.obtain();
        message.what = FfmpegTaskType.VIDEO_CONCAT.getId();
        Bundle bundle = new Bundle();
        bundle.putSerializable("command_task", task);
        message.setData(bundle);
        message.replyTo = clientMessenger;
        try {
            LogUtils.i(TAG, "客户端向service发送信息-list+");
            if (serviceMessenger != null) {
                serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            LogUtils.i(TAG, "客户端向service发送消息失败: " + e.getMessage());
            isConnect = false;
            if (cutCallback != null) {
                cutCallback.error();
            }
        }
    }

    public void executeVideoConcat(ConcatTask task, CutCallback callback) {
        this.cutCallback = callback;
        tasks.add(task);
        // Sets EXECUTE_START here because the concat send path leaves the status alone.
        if (ffmpegStatus == FfmpegStatus.EXECUTE_IDLE &&  isConnect) {
            currentTask = task;
            ffmpegStatus = FfmpegStatus.EXECUTE_START;
            executeVideoConcat(task);
        }
    }

    public void setCutCallback(CutCallback callback) {
        this.cutCallback = callback;
    }


    public interface CutCallback {

        void error();

        void progress(int progress);

        void doFinish();
    }


    public CutCallback getCutCallback() {
        return cutCallback;
    }

    /**
     * Drops the current task, the callback and any pending rebind; the binding and the queue are
     * left as they are.
     */
    public void onDestroy() {
        currentTask = null;
        cutCallback =null ;
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * True only when a task is running and its id equals key; a null or empty key gives false.
     */
    public boolean checkIsExecuting(String key) {
        if (ObjectUtils.isEmpty(currentTask)) {
            return false;
        }
        if (ObjectUtils.isEmpty(key)) {
            return false;
        }
        if (currentTask.getId().equals(key)) {
            return true;
        }
        return false;
    }
}
