/*
 * Read-only text pane in a scroll pane filling the panel; MainScreen overwrites its text with the
 * install directory and later the completion status.
 */
package installer;

public class EndPanel extends javax.swing.JPanel {
	/**
	 * Creates new form EndPanel
	 */
	public EndPanel() {
		initComponents();
	}

	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		textPane = new javax.swing.JTextPane();

		setLayout(new java.awt.BorderLayout());

		textPane.setBorder(null);
		textPane.setEditable(false);
		textPane.setText("\n\n\tSetup will install " + Main.ProductName
				+ "into the following directory:\n\n");
		jScrollPane1.setViewportView(textPane);

		add(jScrollPane1, java.awt.BorderLayout.CENTER);

	}

	private javax.swing.JScrollPane jScrollPane1;
	/**
	 * MainScreen calls setText on this field directly.
	 */
	public javax.swing.JTextPane textPane;

}
