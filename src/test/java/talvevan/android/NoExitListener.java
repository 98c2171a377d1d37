package talvevan.android;

import java.security.Permission;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The test host's rule: Robolectric ends each test with Application.onTerminate(), where MainApplication ends the
 * process (System.exit) as it does on a phone; here the process is the whole test run, so the app's exits are refused (surefire's own end of the run is let through).
 * Registered as surefire's JUnit listener in pom.xml.
 */
public class NoExitListener extends RunListener {
    @Override
    @SuppressWarnings("removal")
    public void testRunStarted(Description description) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("org.apache.maven.surefire")) return;
                }
                throw new SecurityException("the app may not end the test run");
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
    }
}
