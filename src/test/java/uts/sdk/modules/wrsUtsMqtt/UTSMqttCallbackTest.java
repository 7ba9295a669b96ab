/*
 * Tests that UTSMqttCallback turns Paho client events into one JSON object per event for the
 * callback registered through setCallback. SETUP creates the object as "mqtt" and registers a
 * printing callback whose lines start with "callback mqtt.setCallback:". The first test sends a
 * message built in the script and a delivery token built in Java. The second test passes a null
 * cause, message and token.
 */
package uts.sdk.modules.wrsUtsMqtt;

import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.dcloud.host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UTSMqttCallbackTest {
    /**
     * The "callback" argument makes Host supply a printing callback that matches setCallback's
     * parameter type.
     */
    private static final String SETUP = "{\"new\": \"uts.sdk.modules.wrsUtsMqtt.UTSMqttCallback\", \"as\": \"mqtt\"},"
            + "{\"call\": \"mqtt\", \"method\": \"setCallback\", \"args\": [\"callback\"]},";

    @Test
    public void pahoEventsReachTheCallbackAsJson() {
        Host host = new Host(System.out);
        // The MqttMessage is built from the text "hi": Host converts a string to UTF-8 bytes when
        // the constructor asks for byte[]. Its qos and id are then set, and it is passed to
        // messageArrived by ref.
        List<String> lines = host.run("[" + SETUP
                + "{\"new\": \"org.eclipse.paho.client.mqttv3.MqttMessage\", \"args\": [\"hi\"], \"as\": \"msg\"},"
                + "{\"call\": \"msg\", \"method\": \"setQos\", \"args\": [2]},"
                + "{\"call\": \"msg\", \"method\": \"setId\", \"args\": [7]},"
                + "{\"call\": \"mqtt\", \"method\": \"messageArrived\", \"args\": [\"a/b\", {\"ref\": \"msg\"}]}]");
        // The id is expected twice: once at the top level and once inside the message object. The
        // retained and duplicate flags stay false.
        assertEquals("callback mqtt.setCallback: {\"opt\":\"didReceiveMessage\",\"topic\":\"a/b\",\"id\":7,\"message\":"
                + "{\"payload\":\"hi\",\"qos\":2,\"retained\":false,\"duplicate\":false,\"id\":7}}", lines.get(0));

        // deliveryComplete is called directly from Java because the token needs its message set
        // during construction. The list returned by run is live, so the printed line shows up as
        // lines.get(1).
        MqttMessage sent = new MqttMessage("out".getBytes());
        ((UTSMqttCallback) host.ref("mqtt")).deliveryComplete(new MqttDeliveryToken("uni-host") {{
            setMessage(sent);
        }});
        assertEquals("callback mqtt.setCallback: {\"opt\":\"deliveryComplete\",\"token\":{\"message\":"
                + "{\"payload\":\"out\",\"qos\":1,\"retained\":false,\"duplicate\":false,\"id\":0}}}", lines.get(1));
    }

    @Test
    public void nullCauseMessageAndTokenGiveNulls() {
        // A null JSON argument fits any reference parameter, so each handler can be called with
        // null.
        List<String> lines = new Host(System.out).run("[" + SETUP
                + "{\"new\": \"java.lang.RuntimeException\", \"args\": [\"broker gone\"], \"as\": \"cause\"},"
                + "{\"call\": \"mqtt\", \"method\": \"connectionLost\", \"args\": [{\"ref\": \"cause\"}]},"
                + "{\"call\": \"mqtt\", \"method\": \"connectionLost\", \"args\": [null]},"
                + "{\"call\": \"mqtt\", \"method\": \"messageArrived\", \"args\": [\"a/b\", null]},"
                + "{\"call\": \"mqtt\", \"method\": \"deliveryComplete\", \"args\": [null]}]");
        assertEquals("callback mqtt.setCallback: {\"opt\":\"didDisconnect\",\"msg\":\"broker gone\"}", lines.get(0));
        // A null cause must produce "msg":null. Host's JSON output keeps keys with null values,
        // which is why the key still appears.
        assertEquals("callback mqtt.setCallback: {\"opt\":\"didDisconnect\",\"msg\":null}", lines.get(1));
        assertEquals("callback mqtt.setCallback: {\"opt\":\"didReceiveMessage\",\"topic\":\"a/b\",\"id\":null,\"message\":null}", lines.get(2));
        assertEquals("callback mqtt.setCallback: {\"opt\":\"deliveryComplete\",\"token\":{\"message\":null}}", lines.get(3));
    }
}
