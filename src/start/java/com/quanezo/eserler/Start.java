/*
 * Runs MainActivity under Robolectric on a 900dp-tall screen with native graphics, against the
 * local content server and a bound AudioService. It waits until the main list has laid out at
 * least two rows and then a fixed two seconds more. It then prints every visible non-empty text in
 * screen order and renders the decor view into a PNG.
 */
package com.quanezo.eserler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn -q -Pstart test): MainActivity run as Android runs it, against the content server
 * stand-in; prints what the screen shows and saves it as target/main-screen.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Both calls must come before startMain, so the activity finds the server address property
        // and its service binding when it starts.
        Host.serverUp();
        Host.service();
        MainActivity main = Host.startMain();
        RecyclerView list = main.findViewById(R.id.rv);
        Host.until(() -> list.getChildCount() > 1);
        long shown = System.currentTimeMillis() + 2000;
        // Runs the looper for two more seconds so work still queued on it shows in the picture.
        Host.until(() -> System.currentTimeMillis() > shown);
        System.out.println("The screen shows:");
        for (String text : Host.texts(main)) System.out.println("  " + text);
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality value
        // 100 has no effect.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
