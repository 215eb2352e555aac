package dk.tv2.vejret;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5TmpInflateTest {
    @BeforeClass
    public static void servers() throws Exception { StubServers.start(); }

    static void save(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/h5", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println("H5D" + ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        Waits.until(() -> System.currentTimeMillis() > end);
    }

    @org.junit.Ignore @Test public void phone() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h1900dp");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(5000);
        ListView l = (ListView) a.findViewById(dk.releaze.android.tv2vejret.R.id.theList);
        System.out.println("H5 phone rows " + l.getCount());
        a.getWindow().getDecorView().requestLayout();
        settle(500);
        save(a, "phone");
        // expand days
        for (int i = 0; i < l.getCount(); i++) {
            l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        }
        settle(1000);
        a.getWindow().getDecorView().requestLayout();
        settle(500);
        save(a, "phone2");
    }

    @org.junit.Ignore @Test public void tablet() throws Exception {
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(4000);
        System.out.println("H5 tablet map " + a.getSupportFragmentManager().findFragmentById(dk.releaze.android.tv2vejret.R.id.theMap));
        save(a, "tablet");
        dump(a.getWindow().getDecorView(), "");
    }

    @Test public void map() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(3000);
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        settle(3000);
        save(a, "map");
    }

    @org.junit.Ignore @Test public void pollen() throws Exception {
        PollenActivity a = Robolectric.buildActivity(PollenActivity.class).setup().get();
        settle(3000);
        a.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        save(a, "pollen");
    }

    @org.junit.Ignore @Test public void others() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("url", "http://x.example/a.mp4");
        Robolectric.buildActivity(VideoActivity.class, i).setup();
        Intent j = new Intent(RuntimeEnvironment.getApplication(), dk.tv2.articleengine.ui.VideoActivity.class).putExtra("url", "http://x.example/a.mp4");
        Robolectric.buildActivity(dk.tv2.articleengine.ui.VideoActivity.class, j).setup();
        MyArticleActivity a = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        System.out.println("H5 article ok");
    }
}
