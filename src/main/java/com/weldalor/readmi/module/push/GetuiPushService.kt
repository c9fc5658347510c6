/*
 * Subclasses the push SDK's PushService unchanged, giving the app its own service class.
 */
package com.weldalor.readmi.module.push

import com.igexin.sdk.PushService

class GetuiPushService : PushService()
