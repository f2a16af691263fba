package gui;

/** Runs a TSCAction's doAction in its own thread. */
public class WorkerThread extends Thread {

    private final TSCAction action;

    public WorkerThread(TSCAction action) {
        super("WorkerThread");
        this.action = action;
    }

    public void run() {
        action.doAction();
    }
}
