/*
 * Runs the game from its launch activity against a local GameServer and follows each activity it
 * starts in turn. It then prints the top activity's texts and any shown dialog's texts, and saves
 * a PNG of the screen. It asserts nothing; its printed output is the report.
 */
package com.dalsavex.android;

import android.app.Activity;
import android.app.Dialog;

import com.obmemex.stubserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: runs the game as Android would, against the server stand-in, and shows
 * what is on screen (README: Start the game).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            Activity top = GameHost.startGame();
            System.out.println("Started: " + top.getClass().getName());
            GameHost.pump(3000);
            Activity next;
            // Each activity that the previous one started is launched with a second of pumping,
            // until none is pending. top ends as the last one launched.
            while ((next = GameHost.launchStarted()) != null) {
                top = next;
                GameHost.pump(1000);
            }
            System.out.println("On screen: " + top.getClass().getName());
            System.out.println("  texts: " + GameHost.texts(top.getWindow().getDecorView()));
            Dialog dialog = GameHost.shownDialog();
            if (dialog != null) {
                System.out.println("Dialog: " + dialog.getClass().getName());
                System.out.println("  texts: " + GameHost.texts(dialog.getWindow().getDecorView()));
            }
            // The path is relative to the working directory the test runs in.
            File png = new File("target/screen.png");
            GameHost.savePng(top, png);
            System.out.println("Screen saved to " + png.getAbsolutePath());
        } finally {
            // Stopped in finally so the server ends even when the game throws.
            server.stop();
        }
    }
}
