/* Stand-in for the uni-app host (not served by any registry): the start. Runs the script named by -Dscript. */
package io.dcloud.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class HostRun {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("give the script: -Dscript=examples/NAME.json");
        }
        new Host(System.out).run(new String(Files.readAllBytes(Paths.get(script)), "UTF-8"));
    }
}
