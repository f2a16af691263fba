package util;

/**
 * Debug output. print() and printStackTrace() write to stdout only while debug
 * messages are on (the default, until turnOffDebugMessages()); critical()
 * always writes to stderr.
 */
public class Debug {

    private static boolean debug_messages = true;

    public static void print(String msg) {
        if (debug_messages) {
            System.out.println(msg);
        }
    }

    public static void critical(String msg) {
        System.err.println(msg);
    }

    /** Prints the stack of the calling thread. */
    public static void printStackTrace() {
        if (debug_messages) {
            new Throwable("Stack trace").printStackTrace(System.out);
        }
    }

    public static void turnOffDebugMessages() {
        debug_messages = false;
    }

    private Debug() { }
}
