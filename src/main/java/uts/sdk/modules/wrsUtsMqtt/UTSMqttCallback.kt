/*
 * Turns Paho MQTT client events into UTSJSONObject payloads for one optional listener. Each event
 * builds a fresh object whose opt key names the event, so the listener can branch on it.
 */
package uts.sdk.modules.wrsUtsMqtt

import io.dcloud.uts.UTSJSONObject
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttMessage

open class UTSMqttCallback(): MqttCallback {
    /**
     * Left null, every event is still built and then dropped.
     */
    public open var callback: ((res:UTSJSONObject)->Unit)? = null
    override fun connectionLost(cause: Throwable?){
        var res = UTSJSONObject()
        res.set("opt","didDisconnect")
        // msg is null when the loss has no cause or the cause has no message.
        res.set("msg",cause?.message)
        this.callback?.invoke(res)
    }
    override fun messageArrived(topic: String?, message: MqttMessage?){
        var res = UTSJSONObject()
        res.set("opt","didReceiveMessage")
        res.set("topic",topic)
        res.set("id",message?.getId())
        res.set("message",MqttMessageToJSON(message))
        this.callback?.invoke(res)
    }
    override fun deliveryComplete(token: IMqttDeliveryToken?){
        var res = UTSJSONObject()
        res.set("opt","deliveryComplete")
        res.set("token",UTSMqttCallbackDeliveryComplete(token))
        this.callback?.invoke(res)
    }
}
