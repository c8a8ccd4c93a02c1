package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import standin.PlayStoreBilling;
import standin.StandInServer;

/**
 * The start: runs the app as a device would, under Robolectric, against the stand-in server on the
 * sample content. It launches the manifest's LAUNCHER activity in the manifest's application,
 * follows each activity that is started until one stays, starts the services asked for, lets the
 * main looper run the setup, then prints the text on the screen reached and saves it as a PNG
 * (target/start-*.png). It does that twice: the first launch of a new install shows the
 * onboarding; the user goes on with its button, and the next launch shows the main screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBilling.install(app);

        Activity first = launch(app);
        show("first launch", first, "target/start-1-first-launch.png");

        // The user goes on from the first screen with its button, and the app starts again later.
        Button button = firstButton(first.getWindow().getDecorView());
        if (button != null) {
            button.performClick();
            settle(first);
        }
        while (shadowOf(first).getNextStartedActivity() != null) {
            // the screens it opened close with it
        }
        show("next launch", launch(app), "target/start-2-next-launch.png");
    }

    /** Starts the stand-in server and readies the app for a returning reader: billing to hand, the onboarding seen. */
    public static Application returningReader() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBilling.install(app);
        app.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_slides_shown", true).commit();
        return app;
    }

    /**
     * Starts the launcher activity and follows the activities it starts until one stays open.
     */
    public static Activity launch(Application app) throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, launchers.get(0).activityInfo.name);

        Activity activity = start(main);
        while (true) {
            // A screen that hands on at once (finishing as it starts the next) needs no settling.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) {
                settle(activity);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || !activity.isFinishing()) {
                return activity;
            }
            activity = start(next);
        }
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, with the clock moving on, until the background work has come back and
     * the screen's text stays the same; services asked for are started on the way.
     */
    public static void settle(Activity activity) throws InterruptedException {
        String last = null;
        int unchanged = 0;
        for (int i = 0; i < 400 && unchanged < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            startServices();
            String text = visibleText(activity.getWindow().getDecorView());
            unchanged = text.equals(last) && i > 40 ? unchanged + 1 : 0;
            last = text;
        }
    }

    private static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // An intent without a component names its service by action, as the manifest's filter.
            // Services of other packages (the store's billing, which the stand-in answers when
            // bound) and services that nothing answers are left alone.
            ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveService(intent, 0);
            String pkg = resolved != null ? resolved.serviceInfo.packageName
                    : intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
            if (!app.getPackageName().equals(pkg)) {
                continue;
            }
            String name = resolved == null ? intent.getComponent().getClassName() : resolved.serviceInfo.name;
            try {
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Button firstButton(View view) {
        if (view instanceof Button && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * The text of the shown text views that lie on the screen (pages of a pager beside the one
     * shown do not).
     */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }

    private static void show(String title, Activity activity, String png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        System.out.println("==== " + title + ": " + activity.getClass().getName());
        System.out.print(visibleText(decor));

        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);

        // A dialog the screen shows stands over it, in the middle of the dimmed screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            int width = metrics.widthPixels * 9 / 10;
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, width, dialogView.getMeasuredHeight());
            System.out.println("---- dialog");
            System.out.print(visibleText(dialogView));
            canvas.drawColor(0x99000000);
            canvas.translate((metrics.widthPixels - width) / 2f, (metrics.heightPixels - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File(png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== saved " + file.getAbsolutePath());
    }
}
