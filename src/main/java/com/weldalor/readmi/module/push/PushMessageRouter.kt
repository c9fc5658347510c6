/*
 * Turns a push message_content JSON string into navigation. It reads resource_type, resource_id
 * and resource_title, records a pushClick analytics event, then opens a screen. A blank id or type
 * 0 opens SplashActivity. Types 1 to 3 open video, article or photo album detail. A signed-in user
 * gets the detail screen alone. Otherwise TaskStackBuilder builds the declared parent stack under
 * it and starts the result as a new task.
 */
package com.weldalor.readmi.module.push

import android.content.Context
import android.content.Intent
import androidx.core.app.TaskStackBuilder
import com.weldalor.readmi.module.analytics.Analytics
import com.weldalor.readmi.ui.activity.ArticleDetailActivity
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity
import com.weldalor.readmi.ui.activity.SplashActivity
import com.weldalor.readmi.ui.activity.VideoDetailActivity
import com.weldalor.readmi.util.LoginChecker
import org.json.JSONObject

object PushMessageRouter {
    /**
     * 接受透传消息并跳转
     * @param transmitMessageJsonString String
     */
    fun handlePushMessage(context: Context, transmitMessageJsonString: String) {
        // Bad JSON or a missing resource key throws before Analytics.track, so nothing is tracked
        // and nothing opens. Failures inside the branches are also dropped silently by the outer
        // catch.
        try {
            val messageContentJson = JSONObject(transmitMessageJsonString)

            val resourceType = messageContentJson.getInt("resource_type")
            val resourceId = messageContentJson.getString("resource_id")
            val resourceTitle = messageContentJson.getString("resource_title")
            // Every value is stored as a string, so resource_type 2 is tracked as "2".
            val map: HashMap<String, String> = HashMap()
            map["resource_type"] = resourceType.toString()
            map["resource_id"] = resourceId
            map["resource_title"] = resourceTitle
            Analytics.track(context, "pushClick", map)
            // 一些特殊处理
            if (resourceId.isBlank()) { // 如果资源 ID 是空的，直接跳转到应用默认页面（splash）
                val entry = Intent(context , SplashActivity::class.java)
                TaskStackBuilder.create(context)
                        .addNextIntent(entry)
                        .startActivities()
                return
            }

            // Any other type, such as 4, matches no branch. The method then returns having tracked
            // the click but opened nothing.
            when(resourceType) {
                // 跳转到默认页
                0 -> {
                    val entry = Intent(context , SplashActivity::class.java)
                    TaskStackBuilder.create(context)
                            .addNextIntent(entry)
                            .startActivities()
                    return
                }
                // 视频详情页
                1 -> {
                    // Only signed-out users get the parent stack, so pressing back from detail
                    // returns to the parent screen and not out of the app.
                    if (LoginChecker.isLoggedIn(context)){
                        VideoDetailActivity.start3(context, resourceId)
                    } else{
                        val intent = VideoDetailActivity.createIntent(context, resourceId)
                        TaskStackBuilder.create(context)
                                .addNextIntentWithParentStack(intent)
                                .startActivities()
                    }
                    return
                }
                // 文章详情页
                2 -> {
                    if (LoginChecker.isLoggedIn(context)){
                        ArticleDetailActivity.start2(context, resourceId)
                    } else{
                        val intent = ArticleDetailActivity.createIntent(context, resourceId)
                        TaskStackBuilder.create(context)
                                .addNextIntentWithParentStack(intent)
                                .startActivities()
                    }
                    return
                }
                // 相册详情页
                3 -> {
                    // getInt also accepts numeric strings, so "2" gives 2. A missing or
                    // non-numeric album_type throws, and the value stays 1.
                    var albumType = 1
                    try {
                        albumType = messageContentJson.getInt("album_type")
                    } catch (e: Exception) { // 如果 album_type 没有，使用默认值 1
                    }

                    if (LoginChecker.isLoggedIn(context)) { // 如果已经登录，启动一个新页面
                        PhotoAlbumActivity.start(context, albumType, resourceId)
                    } else { // 如果没有登录，启动相册详情页并且启动它的父页面。
                        val intent = PhotoAlbumActivity.createIntent(context, albumType, resourceId)
                        TaskStackBuilder.create(context)
                                .addNextIntentWithParentStack(intent)
                                .startActivities()
                    }
                    return
                }

            }
        } catch (e: Exception) {
            return
        }

    }
}
