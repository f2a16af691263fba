package gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import util.FileUtils;

// Action that forwards to a listener, either directly or in a worker thread.

public class TSCAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;
/**
 * Receives an ActionEvent with this action as its source, id ACTION_PERFORMED and a null
 * command.
 */
ActionListener listener;
  /**
   * When non-null, each actionPerformed starts a new WorkerThread. The object is only stored here.
   */
  Object lock = null;
  static EnablerThread enablerThread = null; 
  Enabler enabler = null;
  List<TSCAction> doWhenDone = null;
  
  /**
   * Constructor arguments are kept so the copy constructor rebuilds the original label even after
   * setText or setDescription.
   */
  protected String origText;
  protected String origIconFile;
  protected String origDescription; 
  protected char origAccelerator;
  protected boolean origHadAccelerator = false;
  
  public TSCAction(ActionListener l, String text, String iconFile, String descr) {
    super(text, FileUtils.getImageIcon(iconFile));
    listener = l;
    putValue(SHORT_DESCRIPTION, descr);
    
    origText = text;
    origIconFile = iconFile;
    origDescription = descr;
  }
  
  public TSCAction(ActionListener l, String text, String iconFile, String descr, char accelerator) {
    this(l, text, iconFile, descr);
    // The accelerator uses the platform's menu shortcut modifier.
    putValue(AbstractAction.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(
            accelerator, 
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    origAccelerator = accelerator;
    origHadAccelerator = true;
  }
  
  public TSCAction(ActionListener l, TSCAction copyfrom) {
    this(l, copyfrom.origText, copyfrom.origIconFile, copyfrom.origDescription);
    if (copyfrom.origHadAccelerator) {
      putValue(AbstractAction.ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(
              copyfrom.origAccelerator, 
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      origAccelerator = copyfrom.origAccelerator;
      origHadAccelerator = true;
    }
  }

  // you can call this method if you wish for me to use a lock
  // (meaning, running in another thread.)
  public void useThread(Object l) {
    lock = l;
  }
  
  // if specified, the specified action will be performed
  // as soon as I'm done.
  public void doWhenDone(TSCAction action)
  {
    if (doWhenDone == null)
      doWhenDone = Collections.synchronizedList(new Vector<TSCAction>());
    doWhenDone.add(action);
  }

  public void actionPerformed(ActionEvent e) {
    if (lock == null) {
      doAction();
    } else {
      WorkerThread wt = new WorkerThread(this);
      wt.start();
    }
  }

  public void doAction() 
  {
    try {
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
      listener.actionPerformed(evt);
    } catch (Exception ex) {
      // A failing listener is reported, and the follow-up actions still run.
      ErrorHandler.showError(ex, null, "Error", 3);
    }
    
    if (doWhenDone != null) {
      Iterator<TSCAction> iter = doWhenDone.iterator();
      while (iter.hasNext()) {
        TSCAction action = iter.next();
        // Each follow-up runs through actionPerformed, so it honours its own lock. It is removed
        // afterwards, so each registration fires once.
        action.actionPerformed(null);
        iter.remove();
      }
    }
  }
  
  public void setText(String t)
  {
    putValue(AbstractAction.NAME, t);
  }
  
  public void setDescription(String t) {
    putValue(SHORT_DESCRIPTION, t);
  }
  
  public String getText()
  {
    return getValue(AbstractAction.NAME).toString();
  }
  
  // Note: this enabler will NOT be called immediately,
  // but some time in the future, as set by the caller's system
  // (currently 1/2 secs)
  public void setTimedEnabler(Enabler e) {
    enabler = e;
    
    // One shared thread polls every action's enabler each 500 ms. It is created on first use, and
    // re-adding an action moves it to the end.
    if (enablerThread == null) {
      enablerThread  = new EnablerThread();
      enablerThread.start();
    }
    
    enablerThread.addAction(this);
  }
  
  protected void queryEnablers() {
    setEnabled(enabler.isEnabled()); 
  }
  
  public static interface Enabler {
    boolean isEnabled();
  }
  
  protected static class EnablerThread extends Thread {
    Vector actions = new Vector(); // TSCAction
    
    public EnablerThread() {
      super("TSCAction.EnablerThread");
    }
    
    public void addAction(TSCAction a) {
      actions.remove(a); // so that we can issue addAction again, and it'll go to the end.
      actions.add(a);
    }
    
    /**
     * Never exits. setEnabled is called from this thread, not the Swing event thread.
     */
    public void run() {
      while(true) {
        try {
          sleep(500);
        } catch (InterruptedException ex) {}
        
        // A copy, so that setTimedEnabler may add actions meanwhile.
        Iterator iter = ((Vector)actions.clone()).iterator();
        while (iter.hasNext()) {
          TSCAction a = (TSCAction)iter.next();
          a.queryEnablers();
        }
      }
    }
  }
}
