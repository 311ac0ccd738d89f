package ffmpeg;

// Stand-in for the native FFmpeg library behind FfmpegService (a JNI "ffmpeg main" taking the
// command line as argv). It runs the same command line with the system ffmpeg binary
// (Debian's /usr/bin/ffmpeg) through ProcessBuilder and reports the "time=" progress it prints.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCmd {

    public interface OnCmdExecListener {
        /** @param timeMs position reached in the output, in milliseconds */
        void onProgress(long timeMs);
    }

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static volatile Process sProcess;

    /**
     * Runs the command; commands[0] is the program name ("ffmpeg"). The library's own debug switch
     * "-d" is not an option of the ffmpeg binary and is left out. Returns the exit code.
     */
    public static int exec(String[] commands, OnCmdExecListener listener) {
        List<String> args = new ArrayList<>();
        String bin = System.getProperty("ffmpeg.binary", "/usr/bin/ffmpeg");
        args.add(new java.io.File(bin).exists() ? bin : "ffmpeg");
        args.add("-nostdin");
        for (int i = 1; i < commands.length; i++) {
            if (!"-d".equals(commands[i])) {
                args.add(commands[i]);
            }
        }
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            sProcess = process;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    Matcher m = TIME.matcher(line);
                    if (m.find() && listener != null) {
                        long ms = (long) ((Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                + Double.parseDouble(m.group(3))) * 1000);
                        listener.onProgress(ms);
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        } finally {
            sProcess = null;
        }
    }

    /** Stops the command in flight, if any. */
    public static void exit() {
        Process process = sProcess;
        if (process != null) {
            process.destroy();
        }
    }
}
