// Stand-in for the Android device: starts the stand-in server, launches the manifest's launcher activity under
// Robolectric through the launcher intent, saves each screen as target/start-N.png and prints the texts on it.
package com.zallelia.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import zallelia.server.Server;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Server server = Server.start(0);
        System.setProperty("zallelia.server", server.url());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            // Only the first launcher activity found is started, while a device's launcher would
            // list each one.
            launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            Activity shown = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name)
                    .asSubclass(Activity.class), launcher).setup().get();
            // Follow the activities the app starts on its own, then, past the intro, its Skip button.
            int screen = 0;
            for (int step = 0; step < 6 && shown != null; step++) {
                // Robolectric's paused main looper runs posted work only when idled, whereas a
                // device's looper runs it by itself. Without this call, activities started or
                // views changed by posted tasks would not show up before the next check.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(shown).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().visible().get();
                    continue;
                }
                View root = shown.getWindow().getDecorView();
                screen++;
                save(root, "target/start-" + screen + ".png");
                System.out.println("Screen " + screen + ": " + shown.getClass().getName()
                        + " (saved target/start-" + screen + ".png)");
                printTexts(root);
                View skip = findText(root, "Skip");
                if (skip == null) break;
                skip.performClick();
            }
        } finally {
            server.stop();
        }
    }

    private static void save(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
