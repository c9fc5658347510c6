// Stand-in for android-upload-service 3.x (net.gotev.uploadservice, names as the app calls them),
// which no registry serves (only the 4.x API is published): the upload
// notification settings (per-state configs c, d, e, f, each with an auto-clear flag c). No
// notification is shown, so they are only held.
package net.gotev.uploadservice;

public class o {
    public final State c = new State();
    public final State d = new State();
    public final State e = new State();
    public final State f = new State();

    public static final class State {
        public boolean c;
    }
}
