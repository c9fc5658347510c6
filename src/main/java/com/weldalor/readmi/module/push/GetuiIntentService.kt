/*
 * Receives push SDK callbacks: pass-through messages become tappable local notifications, and a
 * new client id is sent to the server. A payload must be JSON with notification_title,
 * notification_content and a message_content object. That object is passed as a string extra to
 * ReceivePushMessageActivity, together with the task and message ids. The client id goes to
 * PushIdUploader, which uploads it without waiting. All other callbacks do nothing.
 */
package com.weldalor.readmi.module.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.weldalor.readmi.api.model.PushTokenRequest
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.notify.core.Notify
import org.json.JSONObject
import kotlin.random.Random

class GetuiIntentService() : GTIntentService() {

    /**
     * 透传消息
     */
    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        // A null context, message or payload ends handling here, with no feedback and no
        // notification.
        context ?: return
        msg ?: return
        msg.payload ?: return
        // Feedback goes out for every message that has a payload, before parsing, so it is sent
        // even when the JSON below is rejected.
        PushManager.getInstance()
                .sendFeedbackMessage(context, msg.taskId, msg.messageId, 90001)

        val transmitMessage = String(msg.payload)
        val taskId = msg.taskId
        val messageId = msg.messageId

        // Malformed JSON or a missing key throws into the empty catch, so no notification is shown
        // for that message.
        try {
            val notificationJson = JSONObject(transmitMessage)
            val notificationTitle = notificationJson.getString("notification_title")
            val notificationContent = notificationJson.getString("notification_content")
            val messageContent = notificationJson.getJSONObject("message_content")
            // The random id, from 0 up to but not including Integer.MAX_VALUE, is both the
            // notification id and the PendingIntent request code. Distinct codes stop
            // FLAG_UPDATE_CURRENT from replacing the extras of an earlier notification's pending
            // intent.
            val notificationId = Random.nextInt(0, Integer.MAX_VALUE)
            // 定义振动模式
            val pattern = longArrayOf(0, 500, 1000, 1500)

            // 带有点击事件的通知消息
            val intent = Intent(context, ReceivePushMessageActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("message_content", messageContent.toString())
                putExtra("task_id", taskId)
                putExtra("message_id", messageId)
            }

            val pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            Notify(context)
                    .setSmallIcon()
                    .setContentIntent(pendingIntent)
                    .setTicker("来通知消息啦")
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setDefaults()
                    .setVibrate(pattern)
                    .buildAndNotify(notificationId, notificationTitle, notificationContent)
        } catch (ignored: Exception) {
        }

    }

    /**
     * 接收 cid
     * @param clientid String
     */
    override fun onReceiveClientId(context: Context?, clientid: String?) {
        context ?: return

        // A null or blank id, such as "  ", is never uploaded.
        if (!clientid.isNullOrBlank()) {
            val pushTokenRequest = PushTokenRequest(clientid)
            PushIdUploader.uploadPushId(context, pushTokenRequest)
        }
    }

    /**
     * These remaining SDK callbacks are received but left empty.
     */
    override fun onReceiveOnlineState(context: Context?, online: Boolean) {}

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {}

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {}

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {}

    override fun onReceiveServicePid(context: Context?, pid: Int) {}

    companion object
}
