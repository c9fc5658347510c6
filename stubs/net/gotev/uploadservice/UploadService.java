// Stand-in for android-upload-service 3.x (net.gotev.uploadservice, names as the app calls them),
// which no registry serves (only the 4.x API is published): the namespace
// setting. Uploads run in-process (see g), so it is only held.
package net.gotev.uploadservice;

public final class UploadService {
    public static String NAMESPACE = "net.gotev";

    private UploadService() {
    }
}
