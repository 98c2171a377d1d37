package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;

/** MainApplication installs the crash handler: a crash is written to a log, then goes on to the previous handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XWCrashHandlerTest {

    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void aCrashIsLoggedAndPassedOn() throws Exception {
        final Throwable[] passed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
        Context ctx = RuntimeEnvironment.getApplication();
        XWCrashHandler.getInstance().init(ctx);

        RuntimeException boom = new IllegalStateException("navi lost");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        assertSame(boom, passed[0]);
        File[] logs = new File(ctx.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: navi lost"));
    }
}
