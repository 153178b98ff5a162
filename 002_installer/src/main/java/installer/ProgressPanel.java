/*
 * A Swing panel showing install progress as a bar across the top and a read-only, scrolling log
 * below, laid out by initComponents. updateProgress sets the bar and appends one log line per
 * call.
 */
package installer;

import javax.swing.JPanel;

public class ProgressPanel extends JPanel {
	/**
	 * Creates new form ProgressPanel
	 */
	public ProgressPanel() {
		initComponents();
	}

	private void initComponents() {

		progressBar = new javax.swing.JProgressBar();
		jScrollPane1 = new javax.swing.JScrollPane();
		textArea = new javax.swing.JTextArea();

		setLayout(new java.awt.BorderLayout());

		add(progressBar, java.awt.BorderLayout.PAGE_START);

		textArea.setEditable(false);
		jScrollPane1.setViewportView(textArea);

		add(jScrollPane1, java.awt.BorderLayout.CENTER);

	}

	// called from the install thread: the panel is changed on the event thread
	public void updateProgress(final int value, final String text) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// No range is set on the bar, so value is read against JProgressBar's default of 0
				// to 100.
				progressBar.setValue(value);
				textArea.append(text + "\n");
			}
		});
	}

	private javax.swing.JProgressBar progressBar;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea textArea;

}
