package com.wellarel.dxmore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (tools/start.sh), not part of the test suite: launches the app as the launcher
 * would, follows the screens it opens, prints the one in front and saves its picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        launch();
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            waitFor("the app to settle", () -> true);
            if (shadowOf(front).peekNextStartedActivity() != null) {
                follow();
            }
            Thread.sleep(50);
        }
        View root = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("In front: " + front.getClass().getName() + " (picture: " + out.getAbsolutePath() + ")");
    }
}
