// Stand-in for android-upload-service 3.x (net.gotev.uploadservice, names as the app calls them),
// which no registry serves (only the 4.x API is published): the server's
// answer to an upload; a() is the response body.
package net.gotev.uploadservice;

public class k {
    private final String body;

    public k(String body) {
        this.body = body;
    }

    public String a() {
        return body;
    }
}
