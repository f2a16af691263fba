package gui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.batik.swing.svg.LinkActivationEvent;
import org.apache.batik.swing.svg.LinkActivationListener;

// Opens activated html and svg links in the browser
public class TSCLinkActivationListener implements LinkActivationListener, HyperlinkListener
{
  public void hyperlinkUpdate(HyperlinkEvent he) {
    // Only clicks open a link, and hover enter and exit are ignored.
    if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      // A relative link with no document base has no URL, only its text.
      String url = he.getURL() != null ? he.getURL().toExternalForm() : he.getDescription();
      TSCreator.launchBrowser(url);
    }
  }
  
  /**
   * The referenced URI is passed to the browser as given.
   */
  public void linkActivated(LinkActivationEvent lae)
  {
    // get the url and browse.
    TSCreator.launchBrowser(lae.getReferencedURI());
  }
}
