// Stand-in for RxFFmpeg's RxFFmpegInvoke: runs the command with the machine's ffmpeg program
// instead of the bundled native library, reporting progress read from "-progress pipe:1", and
// answers getMediaInfo from the machine's ffprobe program.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;

/**
 * There is no exit() here, unlike RxFFmpeg, whose exit() stops the running command; a run stops
 * early only when its subscription is cancelled.
 */
public class RxFFmpegInvoke {
    private static final int ERROR_LINES = 8;
    private static final Pattern DURATION = Pattern.compile("Duration:\\s*(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private static volatile RxFFmpegInvoke instance;

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    /**
     * command[0] is the program ("ffmpeg"), the rest its arguments. The process runs on an io
     * thread; events arrive on the main looper. Cancelling the subscription kills the process, and
     * an RxFFmpegSubscriber then gets onCancel().
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        final String[] cmd = command == null ? new String[0] : command.clone();
        return Flowable.<RxFFmpegProgress>create(emitter -> run(cmd, emitter), BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .lift(downstream -> downstream instanceof RxFFmpegSubscriber
                        ? new CancelReporter((RxFFmpegSubscriber) downstream)
                        : downstream);
    }

    /**
     * The file's container information as "key=value" lines (here ffprobe's bit_rate, in bits per
     * second); null when the file can't be read.
     */
    public String getMediaInfo(String filePath) {
        try {
            // RxFFmpeg's media info carries more than the bit rate, but here only ffprobe's
            // bit_rate line comes back, so a caller reading any other key finds nothing.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=bit_rate",
                    "-of", "default=noprint_wrappers=1", filePath).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String info = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return process.waitFor() == 0 && !info.isEmpty() ? info : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) {
        if (command.length == 0) {
            emitter.tryOnError(new IllegalArgumentException("empty ffmpeg command"));
            return;
        }
        List<String> args = new ArrayList<>();
        args.add(command[0]);
        // Progress as key=value lines on stdout; stderr keeps only messages (for errors).
        args.addAll(Arrays.asList("-hide_banner", "-nostdin", "-nostats", "-progress", "pipe:1"));
        args.addAll(Arrays.asList(command).subList(1, command.length));

        final Process process;
        try {
            process = new ProcessBuilder(args).start();
        } catch (IOException e) {
            emitter.tryOnError(new IOException("cannot start " + command[0] + ": " + e.getMessage(), e));
            return;
        }
        emitter.setCancellable(process::destroy);

        final Deque<String> lastLines = new ArrayDeque<>();
        final long[] durationUs = {0L};
        Thread stderrReader = new Thread(() -> readStderr(process.getErrorStream(), lastLines, durationUs), "ffmpeg-stderr");
        stderrReader.setDaemon(true);
        stderrReader.start();

        long outTimeUs = 0;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = out.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("out_time_us") || key.equals("out_time_ms")) {
                    // Both keys carry microseconds in ffmpeg's progress output.
                    try {
                        outTimeUs = Math.max(0L, Long.parseLong(value));
                    } catch (NumberFormatException ignore) {
                        // "N/A" before the first frame
                    }
                } else if (key.equals("progress") && !emitter.isCancelled()) {
                    long total;
                    synchronized (durationUs) {
                        total = durationUs[0];
                    }
                    int percent;
                    if (value.equals("end")) {
                        percent = 100;
                    } else if (total > 0) {
                        percent = (int) Math.min(100L, outTimeUs * 100L / total);
                    } else {
                        percent = 0;
                    }
                    emitter.onNext(new RxFFmpegProgress(percent, outTimeUs));
                }
            }
        } catch (IOException ignore) {
            // the pipe closes when the process is killed
        }

        int exit;
        try {
            // After a cancel, ffmpeg gets a few seconds to stop on SIGTERM before it is killed.
            if (emitter.isCancelled() && !process.waitFor(3, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            exit = process.waitFor();
            stderrReader.join(2000);
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            return;
        }
        if (emitter.isCancelled()) {
            return;
        }
        if (exit == 0) {
            emitter.onComplete();
        } else {
            StringBuilder message = new StringBuilder();
            synchronized (lastLines) {
                for (String l : lastLines) {
                    if (message.length() > 0) {
                        message.append('\n');
                    }
                    message.append(l);
                }
            }
            if (message.length() == 0) {
                message.append(command[0]).append(" exited with code ").append(exit);
            }
            emitter.tryOnError(new RuntimeException(message.toString()));
        }
    }

    private static void readStderr(InputStream stream, Deque<String> lastLines, long[] durationUs) {
        try (BufferedReader err = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = err.readLine()) != null) {
                synchronized (durationUs) {
                    if (durationUs[0] == 0) {
                        Matcher m = DURATION.matcher(line);
                        if (m.find()) {
                            durationUs[0] = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                    + Double.parseDouble(m.group(3))) * 1_000_000L);
                        }
                    }
                }
                if (line.trim().isEmpty()) {
                    continue;
                }
                synchronized (lastLines) {
                    lastLines.addLast(line);
                    if (lastLines.size() > ERROR_LINES) {
                        lastLines.removeFirst();
                    }
                }
            }
        } catch (IOException ignore) {
            // process gone
        }
    }

    /** Sits between the Flowable and an RxFFmpegSubscriber to report a cancel before the end. */
    private static final class CancelReporter implements FlowableSubscriber<RxFFmpegProgress>, Subscription {
        private final RxFFmpegSubscriber downstream;
        private final AtomicBoolean finished = new AtomicBoolean();
        private Subscription upstream;

        CancelReporter(RxFFmpegSubscriber downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Subscription s) {
            upstream = s;
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(RxFFmpegProgress progress) {
            if (!finished.get()) {
                downstream.onNext(progress);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (finished.compareAndSet(false, true)) {
                downstream.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (finished.compareAndSet(false, true)) {
                downstream.onComplete();
            }
        }

        @Override
        public void request(long n) {
            upstream.request(n);
        }

        @Override
        public void cancel() {
            upstream.cancel();
            if (finished.compareAndSet(false, true)) {
                downstream.onCancel();
            }
        }
    }
}
