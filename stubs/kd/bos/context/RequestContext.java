/*
 * Stand-in for the platform's request context: the user is the one who runs the program.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return System.getProperty("user.name");
    }
}
