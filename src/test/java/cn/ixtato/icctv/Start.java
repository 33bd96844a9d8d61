package cn.ixtato.icctv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the phone's launcher would: the manifest's launcher activity, or the activity
 * named by -Dactivity with string extras -Dextras=key=value,key=value (as `am start` does). The stub
 * server runs beside it. Waits for a splash to go by itself and follows the screens that get started.
 * Prints the texts of the screen that ends up in front and writes it to
 * -Dscreenshot (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty value means start the manifest's launcher activity.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The first launcher match is used. get(0) throws if the package has no launcher
            // activity.
            name = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        } else if (name.startsWith(".")) {
            // A leading dot is relative to the app package, as in the manifest.
            name = "cn.ixtato.icctv" + name;
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        // Values cannot contain commas. A value may contain '=', because only the first '=' splits
        // it. Items without '=' are ignored.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity front = launch(intent);
        // Follows at most ten activity starts, so a screen that keeps starting others cannot loop
        // forever.
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A start may come from a network answer, so the looper is settled once before
            // concluding that nothing was started.
            if (next == null) {
                settle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("-> started " + next.getComponent().getClassName());
            front = launch(next);
        }
        System.out.println("== " + front.getClass().getName());
        View decor = front.getWindow().getDecorView();
        print(decor);
        // Width and height are at least 1, because a decor view that was never laid out measures 0
        // and createBitmap rejects 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        // a splash counts down in real time and goes by itself, as a user who waits sees it (20 s at most)
        long end = System.currentTimeMillis() + 20000;
        // R.id.appstart marks the splash. The loop also stops when the splash finishes itself.
        while (activity.findViewById(R.id.appstart) != null && !activity.isFinishing() && System.currentTimeMillis() < end) {
            settle();
        }
        return activity;
    }

    /** Runs the main looper until the network answers have settled (a few quiet rounds, 20 s at most). */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // busy is sampled before idling. Only five rounds in a row with nothing queued end the
            // wait. Each round moves the clock 1 s.
            boolean busy = !looper.isIdle();
            ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private static void print(View view) {
        // Views that are invisible or gone are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
