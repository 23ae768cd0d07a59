/*
 * Runs the app end to end under Robolectric with the Phone, IParkApiServer and CarDevice classes,
 * and plays the user in order: splash, permissions, the prompt, GPS fixes, switching the car on
 * and off, then the screen opened after parking. Between steps, idle advances the paused main
 * looper so that the app's and the device's delayed posts fire in time order. show then prints and
 * draws what is up, numbering every screen through the shared screens counter.
 */
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvara.ipark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.CarDevice;
import stubs.IParkApiServer;
import stubs.Phone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, and plays the phone and its user: launches the launcher
 * activity of the manifest, lets the splash time pass, grants the permissions asked for, answers the
 * one-off protected-app prompt, then waits while the car device links and parks. Each screen reached
 * is printed (its visible texts) and drawn to target/screens/*.png. Run: mvn -B -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private Application app;
    private int screens;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // Binds the server to the port in the app's own api_base_url so that its requests land
        // here; the URL needs an explicit port, because getPort gives -1 without one and the
        // socket address rejects that.
        IParkApiServer server = IParkApiServer.start(URI.create(app.getString(R.string.api_base_url)).getPort());
        // Version byte 0xFF is not 0x01, so the device beats on CarDevice.WAIT_PERIOD, the value
        // the switch-off wait below is built on.
        CarDevice device = new CarDevice(app, new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC}, 0xFF);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> main = open(launch);

            // splash, returning its result to the launcher activity
            ShadowActivity.IntentForResult splashIntent = shadowOf(main.get()).getNextStartedActivityForResult();
            // The launcher is paused and stopped while the splash covers it. It is then restarted,
            // handed the splash's result code with no data, and only then resumed, as Android
            // delivers a result before onResume.
            main.pause().stop();
            ActivityController<? extends Activity> splash = open(splashIntent.intent);
            idle(2500);
            main.restart();
            shadowOf(main.get()).receiveResult(splashIntent.intent, shadowOf(splash.get()).getResultCode(), null);
            main.resume();
            idle(100);

            // the runtime permissions, granted when asked for
            String[] asked = shadowOf(main.get()).getLastRequestedPermission().requestedPermissions;
            System.out.println("[phone] permissions asked: " + String.join(", ", asked));
            main.pause();
            // The permissions are granted in the shadow before the result is delivered, so checks
            // made in onRequestPermissionsResult already see them granted; new int[asked.length]
            // is all zeros, which is PERMISSION_GRANTED for each.
            Phone.grantPermissions(app);
            main.get().onRequestPermissionsResult(shadowOf(main.get()).getLastRequestedPermission().requestCode,
                    asked, new int[asked.length]);
            main.resume();
            idle(100);

            // the one-off protected-app prompt: the user answers "not allow"
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            show("protected-app prompt", prompt.getWindow().getDecorView());
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(500);
            show(main.get());
            Phone.fix(app, -33.8688, 151.2093);
            idle(500);

            System.out.println("[user] switches the car on");
            device.switchOn();
            // Six seconds of looper time for advertising, connecting, both verification steps and
            // the first beats.
            idle(6000);
            show(main.get());

            System.out.println("[user] switches the car off and walks away");
            device.switchOff();
            // With WAIT_PERIOD 4 this waits (4 + 2) * 1000 = 6000 ms, past the 5 s
            // SUPERVISION_TIMEOUT after which the device drops the link.
            idle((CarDevice.WAIT_PERIOD + 2) * 1000);
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            main.pause().stop();
            ActivityController<? extends Activity> toMyCar = open(next);
            // 0.0012 degrees of latitude south of the earlier fix, about 130 m, as the user walks
            // away.
            Phone.fix(app, -33.8700, 151.2093);
            idle(1000);
            show(toMyCar.get());
        } finally {
            // Frees the port even when a step fails.
            server.stop();
        }
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible; the
        // class was loaded from the intent's explicit component name.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(100);
        show(controller.get());
        return controller;
    }

    private void idle(long millis) {
        // Advances the clock 50 ms at a time, so a call rounds up to whole steps: idle(125) moves
        // it by 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void show(Activity activity) throws Exception {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        // The latest dialog may belong to an earlier screen or be dismissed already, so only one
        // still showing is drawn as this activity's dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
        }
    }

    /** Prints the visible texts of the view tree and writes a 480x800 PNG of it. */
    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        screens++;
        System.out.println("== screen " + screens + ": " + name + " ==");
        System.out.println("   " + String.join(" | ", texts));

        // The tree is measured exactly 480 pixels wide and no taller than 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // createBitmap rejects a zero height, so an empty tree still gets a one-pixel-high image.
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), Math.max(1, root.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Screen 3 named "protected-app prompt" becomes 03-protected-app-prompt.png; the two
        // digits keep files sorted up to 99 screens.
        File file = new File(dir, String.format("%02d-%s.png", screens, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   drawn: " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the rest are gathered depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
