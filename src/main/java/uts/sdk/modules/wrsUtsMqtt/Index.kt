package uts.sdk.modules.wrsUtsMqtt

import io.dcloud.uts.UTSJSONObject
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * The message as JS sees it: its payload as UTF-8 text, qos, retained, duplicate and id; null for
 * a null message.
 */
fun MqttMessageToJSON(message: MqttMessage?): UTSJSONObject? {
    if (message == null) {
        return null
    }
    val res = UTSJSONObject()
    res.set("payload", String(message.getPayload(), Charsets.UTF_8))
    res.set("qos", message.getQos())
    res.set("retained", message.isRetained())
    res.set("duplicate", message.isDuplicate())
    res.set("id", message.getId())
    return res
}
