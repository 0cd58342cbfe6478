package stubserver;

/** Thrown by a route to answer at once with the given body (e.g. {"success":"otherLogin"}). */
public class Halt extends Exception {
    public final Object body;

    public Halt(Object body) {
        super(null, null, false, false);
        this.body = body;
    }
}
