/*
 * Creating MyRun with no arguments and calling its run method must print an error line carrying an
 * IndexOutOfBoundsException for index 10 on a list of length 1. The exception is caught and
 * printed by Host, so the test checks the printed line rather than a thrown exception.
 */
package uts.sdk.modules.xtfTencentbugly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.dcloud.host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyRunTest {
    @Test
    public void runThrows() {
        List<String> lines = new Host(System.out).run("[{\"new\": \"uts.sdk.modules.xtfTencentbugly.MyRun\", \"as\": \"run\"},"
                + "{\"call\": \"run\", \"method\": \"run\", \"args\": []}]");
        assertEquals("error run.run: java.lang.IndexOutOfBoundsException: Index 10 out of bounds for length 1", lines.get(0));
    }
}
