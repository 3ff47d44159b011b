/*
 * Draws the activity's decor view into an ARGB_8888 bitmap, writes it as a PNG named after the
 * current time into the public Pictures folder, then shows a toast telling whether the file was
 * written.
 */
package quarinor.com.box.quarinor.Tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quarinor.com.box.quarinor.R;

/**
 * Saves what the activity's window shows as a PNG file in the shared pictures folder.
 */
public class ScreenShot {

    public static void takeScreenshot(Activity activity) {
        // Stays false unless compress returns true, so an exception and a false return both lead
        // to the fail toast.
        boolean saved = false;
        try {
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // Locale.US keeps the digits ASCII; the name changes only once a second, and
            // FileOutputStream overwrites a file of the same name.
            String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            try {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // An empty window (width or height 0) or an unwritable folder ends up here.
            e.printStackTrace();
        }
        Toast.makeText(activity, saved ? R.string.save_finish : R.string.save_fail, Toast.LENGTH_SHORT).show();
    }
}
