/*
 * Shows a dialog with the licensee, a clickable website link, and a website username and password.
 * Each value is read from ProgramInfo and passed through HTMLPreprocessor.process before it is
 * displayed. The GridBagLayout puts content in even rows and leaves the odd rows as 7-pixel
 * spacers. The copy button reads the password again from ProgramInfo, so the clipboard receives
 * the stored value rather than the label's processed text.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import util.HTMLPreprocessor;
import util.ProgramInfo;

public class WebsiteInfoDialog extends JDialog {

	/**
	 * Builds the dialog on the event dispatch thread so it can be viewed on its own; the owner
	 * frame is never shown.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				WebsiteInfoDialog inst = new WebsiteInfoDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public WebsiteInfoDialog(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			setTitle("TSC Website");
			// There are ten rows: content goes in rows 0, 2, 4, 6 and 8, with zero-weight spacers
			// between them. The last row has weight 1.0, so it takes any extra height and keeps
			// the content at the top.
			thisLayout.rowWeights = new double[] {0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 1.0};
			thisLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 20, 20};
			// Column 1 is at least 185 pixels wide for the values. Column 3 has weight 1.0, so it
			// takes any extra width when the dialog is wider than its contents.
			thisLayout.columnWeights = new double[] {0.1, 0.0, 0.1, 1.0, 0.1};
			thisLayout.columnWidths = new int[] {7, 185, 7, 7, 7};
			getContentPane().setLayout(thisLayout);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			{
				licensedTo = new JLabel();
				// The licensee line spans columns 0 to 3 in row 0.
				getContentPane().add(licensedTo, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				licensedTo.setText(HTMLPreprocessor.process("Licensed to " + ProgramInfo.get("TSC_LICENSEE"), false));
			}
			{
				website = new JEditorPane();
				getContentPane().add(website, new GridBagConstraints(0, 2, 6, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				// JEditorPane only fires hyperlink events when it is not editable, so the link
				// listener added below depends on this line.
				website.setEditable(false);
				website.setContentType("text/html");
				// The same URL is used twice, once as the href target and once as the visible link
				// text.
				String htmlSnippet = "<html><body>"
					+ ProgramInfo.get("TSC_LICENSEE") + " version website: "
					+ "<a href=\""  + ProgramInfo.get("TSC_WEBSITE_URL") + "\">"
					+ ProgramInfo.get("TSC_WEBSITE_URL") + "</a>"
					+ "</body></html>";
				website.setText(HTMLPreprocessor.process(htmlSnippet, false));
				website.addHyperlinkListener(new TSCLinkActivationListener());
				// With a null background, Swing paints the pane in its parent's colour, so the
				// HTML blends into the dialog.
				website.setBackground(null);
			}
			{
				username = new JLabel();
				// Each value sits in column 1, aligned west with a 10-pixel left inset, next to
				// its east-aligned caption in column 0.
				getContentPane().add(username, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				username.setText(HTMLPreprocessor.process(ProgramInfo.get("TSC_WEBSITE_USERNAME"), false));
			}
			{
				lUser = new JLabel();
				getContentPane().add(lUser, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lUser.setText(HTMLPreprocessor.process("username:", false));
			}
			{
				lPass = new JLabel();
				getContentPane().add(lPass, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lPass.setText(HTMLPreprocessor.process("password:", false));
			}
			{
				password = new JLabel();
				getContentPane().add(password, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				password.setText(HTMLPreprocessor.process(ProgramInfo.get("TSC_WEBSITE_PASSWORD"), false));
			}
			{
				copyPassword = new JButton();
				getContentPane().add(copyPassword, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				copyPassword.setText(HTMLPreprocessor.process("Copy password to clipboard", false));
				copyPassword.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						copyPasswordActionPerformed(evt);
					}
				});
			}

			// The size is fixed here instead of calling pack(), so the layout's preferred sizes do
			// not decide the window size.
			this.setSize(537, 210);
		} catch (Exception e) {
			// If anything fails while building, the trace is printed and the dialog keeps whatever
			// components were already added.
			e.printStackTrace();
		}
	}

	private void copyPasswordActionPerformed(ActionEvent evt) {
		String password = ProgramInfo.get("TSC_WEBSITE_PASSWORD");
		StringSelection selection = new StringSelection(password);
		// With a null owner, nothing is notified when another program later replaces the clipboard
		// contents.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	}

	private JLabel licensedTo;
	private JEditorPane website;
	private JLabel username;
	private JButton copyPassword;
	private JLabel password;
	private JLabel lPass;
	private JLabel lUser;
}
