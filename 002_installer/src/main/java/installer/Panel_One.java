/*
 * Welcome step of the wizard: a white panel with an HTML label naming the product and the product
 * logo loaded from the classpath.
 */
package installer;

import javax.swing.JPanel;

public class Panel_One extends JPanel {
	/**
	 * Creates new form Panel_One
	 */
	public Panel_One() {
		initComponents();
	}

	private void initComponents() {

		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();

		setBackground(new java.awt.Color(255, 255, 255));
		// With no layout manager each label shows only within the bounds set just after adding it.
		setLayout(null);

		jLabel1
				.setText("<html>Welcome to the " + Main.ProductName
						+ " Installer.<br>" + "This will install " + Main.ProductName + " on your system.</html>");
		add(jLabel1);
		jLabel1.setBounds(30, 30, 320, 50);

		jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/install_files/logo.png")));
		add(jLabel2);
		jLabel2.setBounds(20, 100, 180, 180);

	}

	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;

}
