package talvevan.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a phone runs it (not part of the suite: its name does not end in Test):
 *   mvn -q test -Dtest=LaunchApp                     (a first run: it stops at GuideUI)
 *   mvn -q test -Dtest=LaunchApp -Dlaunch.next=true  (a later run: the guide was seen, on to HomeMapUI)
 * Starts the stand-in servers, the launcher (XWNetPhone) and what it leads to (GuideUI on a first run, then
 * HomeMapUI with XWServices logged in), prints the screen's views and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost();
        if (Boolean.getBoolean("launch.next")) {   // the version code a first run leaves in the preferences
            host.app.getSharedPreferences(host.app.getPackageName(), 0).edit()
                    .putInt("vercode", talvevan.android.act.MainApplication.getVerCode(host.app)).commit();
        }
        host.launch();
        host.run(Long.getLong("launch.millis", 15000));
        Activity activity = host.top();
        System.out.println("LAUNCH screens " + host.trail + ", services " + host.services.keySet());
        System.out.println("LAUNCH top " + activity.getClass().getSimpleName() + ", logged in "
                + (XWDataCenter.xwDC != null && XWDataCenter.xwDC.isLogin) + ", connected " + XWDataCenter.isServConnect()
                + (XWDataCenter.xwDC != null ? " as \"" + XWDataCenter.xwDC.loginName + "\"" : ""));
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target", "launch.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("LAUNCH screenshot " + out.getAbsolutePath());
        host.server.stop();
    }

    private static void dump(View v, String indent) {
        String extra = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #" + v.getId();
            }
        }
        System.out.println("LAUNCH " + indent + v.getClass().getSimpleName() + id + extra + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
