package com.garreno.jonubiha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start, not run by a plain "mvn test": does the host's part, launches the app from its
 * launch intent, waits for the open tab to load and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        MainActivity main = (MainActivity) Host.launch();
        View musics = Host.tab(main, Musics.class);
        // Ready when rows are drawn and the slide has its picture.
        Host.until(() -> {
            ImageView slide = musics.findViewById(R.id.pic);
            return ((RecyclerView) musics.findViewById(R.id.items)).getChildCount() > 0
                    && slide != null && slide.getDrawable() != null;
        });
        // Lets Picasso's fade-in finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // NATIVE graphics mode makes draw() produce real pixels for the shot.
        View screen = main.getWindow().getDecorView();
        // At w360dp-h640dp-xhdpi, which is density 2, the decor view is about 720x1280 px.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // An absolute path, printed so the file can be found from any working directory.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
