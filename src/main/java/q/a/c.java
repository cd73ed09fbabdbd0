package q.a;

/** One permission and whether it is granted. */
public class c {
    public final String permission;
    public final boolean granted;

    public c(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
