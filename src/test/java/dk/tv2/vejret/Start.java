package dk.tv2.vejret;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServers;

/**
 * The start (README): runs the app on Robolectric, the Android host here, against the stand-in
 * servers. Launches MainActivity as the launcher does, lets its loads finish, prints what the
 * screen shows and saves it as target/screen.png. -Dstart.args=tablet starts it on a tablet;
 * -Dstart.args=widget plays the home screen's part and draws the widget (target/widget.png).
 * Not part of the test run (surefire excludes it unless -Pstart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.Host.class)
public class Start {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void start() throws Exception {
        String args = System.getProperty("start.args", "");
        if (args.contains("tablet")) {
            RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        }
        if (args.contains("widget")) {
            View widget = WidgetTest.drawWidget();
            float density = widget.getResources().getDisplayMetrics().density;
            int width = (int) (320 * density);
            int height = (int) (110 * density);
            widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, width, height);
            show(widget, "widget");
            return;
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(5000);
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        show(activity.getWindow().getDecorView(), "screen");
    }

    /** Runs the main looper while the background loads finish. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Waits.until(() -> System.currentTimeMillis() > end);
    }

    /** Prints the visible texts of a view tree and saves it as target/NAME.png. */
    static void show(View root, String name) throws Exception {
        root.requestLayout();
        settle(200);
        print(root, 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== saved " + file.getAbsolutePath());
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String indent = "  ".repeat(depth);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
