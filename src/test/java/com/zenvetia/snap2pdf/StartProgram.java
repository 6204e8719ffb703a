package com.zenvetia.snap2pdf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the program (README: "Start the program"): the launcher, then the main screen; prints the
 * texts on the screen and writes a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        MainActivity main = TestApp.start().get();
        System.out.println("Screen: " + main.getTitle());
        for (String text : TestApp.texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/main-screen.png");
        TestApp.screenshot(main, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
