/*
 * Wraps a delivery token as a UTSJSONObject that carries the token's message, converted by
 * MqttMessageToJSON.
 */
package uts.sdk.modules.wrsUtsMqtt

import io.dcloud.uts.UTSJSONObject
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken

class UTSMqttCallbackDeliveryComplete internal constructor(token: IMqttDeliveryToken?): UTSJSONObject() {
    public var message: UTSJSONObject? = MqttMessageToJSON(token?.getMessage())
}
