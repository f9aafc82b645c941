/*
 * Launches the app through HubTest.launch on a 360x640 dp xhdpi screen with native graphics, waits
 * until the home list holds category tiles, then prints the login text, the consent overlay state,
 * the tile count and the category titles. It then renders the window to a PNG twice: once with the
 * consent overlay up, and again after its agree button is tapped.
 */
package com.dalvetro.jimmyency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvetro.jimmyency.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (not part of the test run): launches the app from WelcomeActivity with
 * the backend stand-in running, prints what the home hub shows and saves PNGs of it under target/.
 */
@RunWith(Backend.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        toolbar_home hub = HubTest.launch();
        RecyclerView list = hub.findViewById(R.id.home_toolbar_recyclerView);
        // More than six items means at least one category tile has arrived from the server, since
        // the first six tiles are fixed.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 6);
        // The condition never holds, so this only lets up to 2000 ms pass for image loads.
        Backend.waitFor(() -> false, 2000); // let the pictures load
        System.out.println("Home hub: " + ((TextView) hub.findViewById(R.id.home_toolbar_login)).getText());
        System.out.println("Consent overlay: " + (hub.findViewById(R.id.welcome_rl_user_ysxy).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Tiles in the list: " + list.getAdapter().getItemCount());
        StringBuilder categories = new StringBuilder();
        for (toolbar_home.KnowledgeBean category : hub.KnowledgeList) {
            categories.append(category.gettitle()).append("  ");
        }
        System.out.println("Categories: " + categories);
        save(hub, "target/home-consent.png");
        hub.findViewById(R.id.welcome_btn_Access).performClick();
        // Tapping agree hides the overlay; the 500 ms pause lets the window settle before the
        // second snapshot.
        Backend.waitFor(() -> false, 500);
        save(hub, "target/home.png");
        System.out.println("Saved target/home-consent.png (first launch) and target/home.png (after 同意)");
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of the window's laid-out size and writes it as
     * PNG; the path is relative to the working directory, and FileOutputStream throws if target/
     * does not exist.
     */
    private static void save(toolbar_home hub, String path) throws IOException {
        View root = hub.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
