// Stand-in for OpenVPN's VpnStatus (de.blinkt.openvpn.core): the engine's log lines and byte counts.
package de.blinkt.openvpn.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the VPN engine's status hub (OpenVPN's VpnStatus): keeps the engine's log lines in
 * memory and in a file of the log cache dir, tells log listeners of each new line, and hands the
 * engine's byte counts to byte-count listeners.
 */
public class VpnStatus {

    public interface LogListener {
        void newLog(String line);
    }

    /**
     * The ics-openvpn ByteCountListener also gets the change since the last update; this stub
     * passes only the running totals.
     */
    public interface ByteCountListener {
        /** Bytes received and sent since the connection started. */
        void updateByteCount(long in, long out);
    }

    private static final int MAX_LINES = 1000;
    private static final LinkedList<String> lines = new LinkedList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static File logFile;

    /** Keeps the log in dir; the last lines of earlier runs are read back so a report still has them. */
    public static synchronized void initLogCache(File dir) {
        logFile = new File(dir, "vpnlog.txt");
        lines.clear();
        try {
            if (logFile.exists()) {
                lines.addAll(Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8));
            }
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
            Files.write(logFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void logInfo(String message) {
        String line = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + message;
        synchronized (VpnStatus.class) {
            lines.add(line);
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
            if (logFile != null) {
                try (Writer writer = new FileWriter(logFile, true)) {
                    writer.write(line + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (LogListener listener : logListeners) {
            listener.newLog(line);
        }
    }

    public static synchronized List<String> getLogLines() {
        return new ArrayList<>(lines);
    }

    public static String getLogText() {
        return String.join("\n", getLogLines());
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void updateByteCount(long in, long out) {
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out);
        }
    }
}
