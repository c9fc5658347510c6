// Stand-in for the Getui push SDK, which no registry serves: a notification message (the app
// reads nothing from it).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
