package com.melvidor.gps365;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.stub.TrackerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's host part (start.sh): the stand-in server, then the app as Android runs it — the
 * Application, the launcher WelcomeActivity, and each Activity the app starts in turn (built and its main
 * looper idled) until the app waits for the user. The taps a user makes can be given as steps
 * (-Dstart.steps="click:id type:id=text ..."), each done on the screen in front. Prints the screens passed
 * and the texts on the last one; saves a screenshot of each under target/screens/. The phone has Google Play
 * services (PlayServicesPresent), as the tests of the Google screens have.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = PlayServicesPresent.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shots;

    @Test
    public void start() throws Exception {
        TrackerServer.ensureStarted();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        Activity front = follow(Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get());
        for (String step : System.getProperty("start.steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            String[] s = step.split(":", 2);
            String[] idText = s[1].split("=", 2);
            View v = front.findViewById(front.getResources().getIdentifier(idText[0], "id", front.getPackageName()));
            System.out.println("step " + step);
            if (s[0].equals("type")) ((TextView) v).setText(idText[1]);
            else v.performClick();
            front = follow(front);
        }
        System.out.println("waits for the user on " + front.getClass().getName() + ", showing:");
        printTexts(front.getWindow().getDecorView());
    }

    /** Idles the looper; follows each Activity the app starts until none is started any more. */
    private Activity follow(Activity front) throws Exception {
        while (true) {
            Intent next = null;
            for (int i = 0; i < 40 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            screenshot(front);
            if (next == null || next.getComponent() == null) return front;
            System.out.println("screen " + front.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private void screenshot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName())))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
