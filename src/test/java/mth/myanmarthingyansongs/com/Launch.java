/*
 * Starts the app under Robolectric the way the launcher would. It then prints each list title with
 * a 1-based number and renders the window's decor view to a PNG file. The qualifiers give a
 * 360×640 dp screen at xxhdpi, which is 1080×1920 pixels.
 */
package mth.myanmarthingyansongs.com;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity as Android does, prints the titles that
 * the list holds and saves the screen as target/screen.png. Run it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // Using the package's launch intent makes the test start whatever activity the manifest
        // marks as launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("mth.myanmarthingyansongs.com");
        // setup() runs create, start, resume and visible, so the views are laid out before they
        // are read or drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ListAdapter titles = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < titles.getCount(); i++) {
            System.out.println((i + 1) + ". " + titles.getItem(i));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size, so it only has pixels because setup()
        // has already run layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
