// The start (the host's part, a small stand-in for a phone with a user): runs the app under
// Robolectric with the charger stand-in, following the steps file named by -Dsteps (default:
// the example), and prints after each step what the screen shows.
//
//   mvn test -Dtest=Start -Dsteps=stubs/host/example.steps
//
// Steps, one a line ("#" starts a comment):
//   wait MS                  app time passes
//   tap ID|TEXT              tap a view by id name or by its whole visible text (rows, dialog buttons)
//   hold ID                  long press
//   type ID TEXT             type into a text field
//   pick ID N                turn a wheel or move a slider to position N
//   back                     the back key
//   allow | deny             answer the system prompt (Bluetooth on, else the last permission request)
//   shot FILE.png            draw the screen to a PNG
//   jobs                     run the scheduled jobs whose time has come
//   charger EVENT            alarm N | clipoff | clipon | test | drop | off | on | model N
//   phone location off|on    the phone's switches; before the first other step they apply
//   phone bluetooth off|on   before the app starts
package quarinor.com.box.quarinor.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps", "stubs/host/example.steps")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                phone.run(line);
            } finally {
                System.out.println(phone.describe());
            }
        }
    }
}
