package com.wa.sdk.wa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.rendatix.tsdk2.GhwGame;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import example.GameActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class CrashHandlerTest extends GhwGame {
    /**
     * Static because the default handler is process-wide and installed once per class.
     */
    static final List<Throwable> passedOn = new ArrayList<>();
    /**
     * True only if no default handler existed before this class ran. When another GhwGame test
     * came first, its no-op handler is the one chained to, and nothing reaches passedOn.
     */
    static boolean mine;
    File cache;

    @BeforeClass
    public static void recordPrevious() {
        // The handler the crash handler chains to, when this class is the first to start WA core.
        mine = Thread.getDefaultUncaughtExceptionHandler() == null;
        if (mine) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        }
    }

    @Before
    public void mount() {
        // External storage must read as mounted before the cache dir is asked for. CrashHandler's
        // context is set already, because JUnit runs GhwGame's startGame before this method.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cache = CrashHandler.getInstance().context.getExternalCacheDir();
    }

    @Test
    public void crashIsWrittenThenPassedOn() throws Exception {
        RuntimeException boom = new RuntimeException("W1 boom");
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertTrue(read("log/crash", ".log").contains("W1 boom"));
        assertTrue(read("crash/cache", ".cache").contains("W1 boom"));
        // The exception reaches passedOn exactly when this class installed that handler.
        assertEquals(mine, passedOn.contains(boom));
    }

    @Test
    public void oldestReportIsUploadedOnePerScan() throws Exception {
        String url = WASdkProperties.getInstance().getSdkRequestBaseUrl();
        // The app key is part of the signature checked at the end.
        WASdkProperties.getInstance().set("sdkAppKey", "wa-key");
        File dir = new File(cache, "crash/cache");
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // A scan on the emptied dir brings later scans to a known start.
        rescan();
        File unreadable = new File(dir, "crash_0.cache");
        // A zero-byte file stands for a report that cannot be read.
        unreadable.createNewFile();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("W2"));
        // The only other file is the report just written.
        File report = dir.listFiles((d, name) -> !name.equals("crash_0.cache"))[0];

        rescan();
        // The first scan handled only the empty file, deleting it and leaving the real report.
        assertFalse(unreadable.exists());
        assertTrue(report.exists());
        // A wrong path makes the upload fail, so the report is kept and the server records
        // nothing.
        WASdkProperties.getInstance().set("sdkRequestBaseUrl", server.url() + "wa");
        rescan();
        assertTrue(report.exists());
        assertTrue(server.crashReports().isEmpty());
        WASdkProperties.getInstance().set("sdkRequestBaseUrl", url);
        rescan();
        // With the real URL back, the upload succeeds and the report is deleted.
        assertFalse(report.exists());

        Map<String, String> r = server.crashReports().get(0);
        assertTrue(r.get("exceptionInfo").contains("W2"));
        StringBuilder s = new StringBuilder();
        // The twelve fields are appended in this order. A missing field appends the text "null",
        // as StringBuilder does for a null String.
        for (String k : "sdkId sdkVer patchId patchVer os osVersion mobileModel packageId packageVerName packageVerCode clientId appId".split(" ")) {
            s.append(r.get(k));
        }
        s.append("wa-key").append(r.get("userId")).append(r.get("crashTimestamp"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes("UTF-8"));
        // %032x keeps leading zeros, so a digest starting with a zero byte still gives 32 hex
        // digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), r.get("osign"));
    }

    /** Starts WA core again, which rescans, and waits until the scan and the upload it queued ran. */
    private void rescan() throws Exception {
        WACoreProxy.initialize(game);
        AtomicBoolean done = new AtomicBoolean();
        // The inner task is added only when the outer one runs. That puts done's task behind
        // whatever the scan queued in the meantime, such as its upload.
        WAExecutor.getInstance().addExecTask(() -> WAExecutor.getInstance().addExecTask(() -> done.set(true)));
        assertTrue(GameActivity.waitFor(done::get));
    }

    private String read(String dir, String ext) throws Exception {
        StringBuilder s = new StringBuilder();
        for (File f : new File(cache, dir).listFiles((d, name) -> name.endsWith(ext))) {
            // Bytes are decoded with the platform default charset.
            s.append(new String(Files.readAllBytes(f.toPath())));
        }
        return s.toString();
    }
}
