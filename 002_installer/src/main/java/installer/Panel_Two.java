/*
 * Browser prerequisite step: a white panel with HTML text listing the required library in the
 * centre and a browser icon on the east edge.
 */
package installer;

import javax.swing.JPanel;

public class Panel_Two extends JPanel {
	/**
	 * Creates new form Panel_Two
	 */
	public Panel_Two() {
		initComponents();
	}

	private void initComponents() {

		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();

		setBackground(new java.awt.Color(255, 255, 255));
		setLayout(new java.awt.BorderLayout());

		// Main.ProductName is read when the panel is built, so the text keeps whatever value it
		// has at that moment.
		jLabel1
				.setText("<html>For "
						+ Main.ProductName
						+ " to run correctly, the a browser<br>must be installed on your system."
						+ "<br><br>Please ensure that the following Pre-Reqs installed on your system<br>"
						+ "</br><ul><li>libgnome2-0</li></ul>" + "</</html>");
		add(jLabel1, java.awt.BorderLayout.CENTER);

		jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/install_files/mozilla.png")));
		add(jLabel2, java.awt.BorderLayout.EAST);

	}

	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
}
