/*
 * Checks the screenshot button on the standard, plus and custom charging pages. With storage
 * permission granted, a PNG is saved and a Saved toast shows; when it is denied, a Save failed
 * toast shows. shoot() reaches the page, clears earlier toasts, then taps the button and answers
 * the request.
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotJobsTest {

    /**
     * Script up to the standard mode page, shared by the grant and deny tests.
     */
    private static final String[] STANDARD = Steps.join(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE,
            Steps.of("tap Button_Standard", "wait 1000"));

    /** On a charging page, presses the screenshot button and answers the storage permission request. */
    private Phone shoot(String[] page, String answer) throws Exception {
        Phone p = Steps.run(page);
        // Clears toasts left by the setup, so the latest toast can only come from the screenshot.
        ShadowToast.reset();
        Steps.run(p, Steps.of("tap L_Screenshot", answer));
        return p;
    }

    @Test
    public void grantSavesPng() throws Exception {
        shoot(STANDARD, "allow");
        // Lists the public Pictures folder, which must hold exactly one file.
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        // A PNG file begins with one byte followed by the ASCII letters PNG, so bytes 1 to 3 must
        // read "PNG".
        assertTrue(shots[0].getName().endsWith(".png") && new String(Files.readAllBytes(shots[0].toPath()), 1, 3, "US-ASCII").equals("PNG"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void denialFails() throws Exception {
        shoot(STANDARD, "deny");
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
    }

    /** The plus and the custom page take the granted permission themselves too. */
    @Test
    public void grantSavesOnPlusPage() throws Exception {
        shoot(Steps.join(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE, Steps.of("tap Button_Plus", "wait 1000")), "allow");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantSavesOnCustomPage() throws Exception {
        // Reuses the custom script from CustomJobsTest to reach the custom page.
        shoot(CustomJobsTest.CUSTOM, "allow");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
