/*
 * Shows an HTML message in a small pale yellow dialog with a fixed forum footer appended, and
 * closes and disposes the dialog as soon as it loses focus. The constructor stores the text and
 * document base, then initGUI builds a scroll pane around a read-only HTML text pane, hooks links
 * to the browser listener and chooses the dialog size. When the first embedded image has a source
 * containing "file", that image is read to size the dialog. Otherwise a fixed size is used.
 */
package gui;

import datastore.Coloring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

@SuppressWarnings("serial")
public class TSCPopup extends JDialog implements FocusListener 
{
  String html = null;
  String docbase = null;
  
  private JTextPane textPane;
  private JScrollPane scrollPane;

  // for testing
  public static void main(String args[]) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame();
        TSCPopup inst = new TSCPopup(frame);
        inst.setVisible(true);
      }
    });
  }
	
  public TSCPopup (JFrame frame) {
	this(frame, "foo! hello<br>new line<br>linky: <a href='www.site.example'>linkylinky</a>", null);
  }
  public TSCPopup (JFrame frame, String text, String docbase) {
    super(frame);
    // The footer is added to every text, including the sample text used by the one-argument
    // constructor.
    text+="<br>----------<br>To discuss about this datapack or report problems, "
    		+ "please click <a href=\""
    		+ "https://forum.example/forum/forum.php\">here</a>.";

    html = text;
    this.docbase = docbase;
    initGUI();
  }
	
  private void initGUI() {
    try {
      Container cp  = getContentPane();
      cp.setBackground(new Color(255, 255, 170));//"yellow"
      
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      {
        scrollPane = new JScrollPane();
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        scrollPane.setPreferredSize(new java.awt.Dimension(315, 133));

        {
          textPane = new JTextPane();
          scrollPane.setViewportView(textPane);
          textPane.setContentType("text/html");
          textPane.addHyperlinkListener(new TSCLinkActivationListener());
          // The body color is taken from the content pane's background so the HTML blends into the
          // dialog.
          textPane.setText("<html><body bgcolor='"+Coloring.getHTMLColor(cp.getBackground())+"'>"+html+"</body></html>");
          textPane.setEditable(false);
          textPane.setOpaque(false);
          textPane.setBackground(cp.getBackground());
          // Putting the caret at 0 keeps the scroll view at the top of the text.
          textPane.setCaretPosition(0);
          HTMLDocument doc = (HTMLDocument)textPane.getDocument();
          
          // With a base set, relative hrefs and image sources resolve against it; without one, the
          // link listener gets no URL and falls back to the link text.
          if (docbase != null) {
           try {
              doc.setBase(new URL(docbase));
            } catch (MalformedURLException e) {
              // relative links and images just won't resolve
            }
          } 
        }
      }
      {
        scrollPane.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        scrollPane.setBackground(cp.getBackground());
      }

      addFocusListener(this);
		
	  // Size the popup to fit an embedded local image, since images may carry no width and height information.
	  HTMLDocument doc = (HTMLDocument)textPane.getDocument();
      HTMLDocument.Iterator iterator =
      					doc.getIterator(HTML.Tag.IMG);
      // Only the first IMG tag is examined; with no image the dialog gets the default 315 by 135.
      if (iterator.isValid()) {
         AttributeSet attributes = iterator.getAttributes();
         String src = (String)attributes.getAttribute(HTML.Attribute.SRC);
		 if (!src.contains("file")){ setSize(315, 155);}
		 else{
			// Worked example: a 300 by 400 image meets height > 200 and width > 135, giving 390 by
			// 515. A width of exactly 135 or a height of exactly 200 fits none of the first three
			// branches and gets 315 by 135.
			URL srcUrl = new URL(src);
			BufferedImage image = javax.imageio.ImageIO.read(srcUrl);
			//Get the image size and do setSize based on the image size.
			int height = image.getHeight();
			int width = image.getWidth();
			if (height > 200 && width > 135){setSize(width+90, height+115);}
			else if (height > 200 && width > 0 && width < 135){setSize(155, height+115);}
			else if (height > 0&& height < 200 && width > 135){setSize(width+90, 200);}
			else {setSize(315, 135);}
		  }
      } else {setSize(315, 135);}
		


    } catch (Exception e) {e.printStackTrace(); }
  }
  
  protected  int lastDragX = -1;
  protected int lastDragY = -1;
  
  @Override
  public void focusGained(FocusEvent e) {
  }

  @Override
  public void focusLost(FocusEvent e) {
	  // Clicking anywhere outside the popup therefore dismisses it.
	  killme();
	  
  }

  /**
   * Hides and then disposes the dialog, and always reports true.
   */
  public boolean killme() 
  {
    setVisible(false);
    dispose();
    
    return true;
  }

}
