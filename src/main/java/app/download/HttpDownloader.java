/*
 * Downloads one URL through the shared OkHttp client into path plus ".tmp" and renames that file
 * to the target path on success. A non-empty target is reused unless the file mode is 2, and mode
 * 0 resumes the temp file with a range request. Only SocketTimeoutException is retried, up to the
 * task's retry count. The result is 0 on success or reuse, 3 when the cancel token is set, and 1
 * for any other failure.
 */
package app.download;

import android.os.SystemClock;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import app.network.HttpStatus;
import app.network.OkHttpHelper;

import util.AppContext;
import util.CancelState;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.ToastUtils;

public class HttpDownloader implements Downloader {

    @Override
    public int download(DownloadTask task, CancelState cancelToken, ProgressListener listener) {
        final String url = task.getUrl();
        if (Logger.DEBUG) {
            Log.e("Downloader", "download start:"+url);
        }

        ResponseBody body;
        InputStream is;
        RandomAccessFile file;

        final String path = task.getPath();
        // 0: 从临时文件续传, 2: 不使用已存在的目标文件
        int mode = task.getFileMode();
        long throttle = task.getThrottle();
        int retries = task.getRetries();

        final File targetFile = new File(path);
        // Bytes land here first, so the target path holds only a completed download.
        final File tempFile = new File(path+".tmp");

        boolean result = false;
        boolean again = true;
        // Loops again only after a socket timeout that still has retries left; success breaks out,
        // and every other path returns or stops.
        do {
            if (cancelToken.isCancelled()) {
                return 3;
            }

            is = null;
            file = null;
            Response response = null;
            try {
                // This check runs on each attempt. A reusable target reports full progress once
                // and returns 0 without any network request.
                if (mode != 2 && targetFile.exists() && targetFile.length() > 0) {
                    long fileLength = targetFile.length();
                    listener.onProgress(url, fileLength, fileLength);
                    return 0;
                }

                task.getCallback();
                if (Logger.DEBUG) {
                    Log.e("Downloader", "download realUrl:"+url);
                }

                final boolean useCdn = task.isUseCdn();
                if (useCdn) {
                    if (Logger.THROTTLE_ENABLED) {
                        // This only shows a diagnostic toast while throttling is enabled in
                        // Logger; the request is built the same way either way.
                        if (url.contains("alphacdnlink") || url.contains("betafilepool")) {
                            ToastUtils.show(AppContext.getInstance().getContext(), "当前使用的是cdn服务器");
                        } else {
                            ToastUtils.show(AppContext.getInstance().getContext(), "当前使用的是OSS服务器, 请切换到cdn服务器");
                        }
                    }
                }


                // Only spaces are percent-encoded here; every other character is passed to the
                // builder unchanged.
                final Request.Builder builder = new Request.Builder().get().url(url.replace(" ", "%20"));
                long originalSize;
                // In mode 0 the request resumes from the end of the temp file. Example: a
                // 4096-byte temp file sends "bytes=4096-" and, when the server answers 206, the
                // write position seeks to 4096; any other success rewrites the file from 0.
                if (mode == 0) {
                    originalSize = tempFile.length();
                    builder.addHeader("range", "bytes=" + originalSize + "-");
                } else {
                    originalSize = 0;
                }

                // The call blocks the current thread, and the cancel token is checked only after
                // it returns.
                response = OkHttpHelper.getInstance().getClient().newCall(builder.build()).execute();
                if (cancelToken.isCancelled()) {
                    return 3;
                }

                final int code = response.code();
                if (Logger.DEBUG) {
                    Log.i("Downloader", "download response:"+url+" code:"+code);
                }
                // A non-success status or a missing body falls through to return 1 without a
                // retry, and the finally block still closes everything.
                if (HttpStatus.isSuccessCode(code) && (body = response.body()) != null) {
                    final MediaType mediaType = body.contentType();
                    // An HTML body for a URL not ending in .html counts as a failure rather than
                    // being saved.
                    if (mediaType != null && "html".equals(mediaType.subtype()) && !url.endsWith(".html")) {
                        return 1;
                    }
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        originalSize = 0;
                    }
                    FileUtils.prepareFile(tempFile.getAbsolutePath(), mode != 0);
                    is = body.byteStream();
                    final long bodyContentLength = body.contentLength();

                    // contentLength is -1 when the server sends no length. Example: resuming at
                    // 4096 with an unknown length gives a totalSize of 4095.
                    long totalSize = bodyContentLength + originalSize;
                    if (Logger.DEBUG) {
                        Log.i("Downloader", "download size:"+url+" originalSize:"+originalSize+" totalSize:"+totalSize);
                    }
                    file = new RandomAccessFile(tempFile, "rw");
                    // Truncates the temp file to the resume point, or to 0 for a full download, so
                    // stale bytes past that point cannot survive.
                    file.setLength(originalSize);
                    file.seek(originalSize);
                    listener.onProgress(url, originalSize, totalSize);
                    byte[] buffer = new byte[8192];
                    int len;
                    // After the first absolute report, each onProgress call passes the byte count
                    // of one chunk rather than a running total, so listeners must accumulate these
                    // counts. Cancellation is checked after each write, before the progress
                    // report.
                    while ((len = is.read(buffer)) != -1) {
                        file.write(buffer, 0, len);
                        if (cancelToken.isCancelled())
                            break;
                        listener.onProgress(url, len, totalSize);
                        // Example: 8192-byte reads with a 10 ms throttle cap throughput at about
                        // 819,200 bytes per second.
                        if(Logger.THROTTLE_ENABLED) {
                            if (throttle > 0)
                                SystemClock.sleep(throttle);
                        }
                    }
                    if (cancelToken.isCancelled()) {
                        return 3;
                    }
                    result = true;
                    break;
                }
                return 1;
            } catch (SocketTimeoutException e) {
                // Example: with retries set to 2, the third timeout stops the loop. Each new
                // attempt re-checks the target file and, in mode 0, resumes from the current temp
                // length.
                if (retries-- <= 0) {
                    again = false;
                }
                Logger.e("Downloader", e);
            } catch (Exception e) {
                again = false;
                Logger.e("Downloader", e);
            } finally {
                // These closes run on every exit from the try block, including the early returns.
                IoUtils.close(is);
                IoUtils.close(file); // 关闭文件
                IoUtils.close(response);
            }
        } while (again);

        if (Logger.DEBUG) {
            Log.i("Downloader", "download result:" + url+" succeed:"+result);
        }
        if (result) {
            return commitTempFile(task, tempFile, targetFile);
        }
        return 1;
    }

    /**
     * Prepares the target path, then renames the temp file onto it. The result is 0 when the
     * rename succeeds and 1 otherwise.
     */
    protected int commitTempFile(DownloadTask task, File tempFile, File targetFile) {
        FileUtils.prepareFile(targetFile.getAbsolutePath(), true);
        return tempFile.renameTo(targetFile) ? 0 : 1;
    }
}
