/*
 * Swing wizard front end that is also the IConsoleOutput for installation. Continue steps through
 * a fixed sequence keyed by the string in currentPanel: welcome, browser prerequisites (running
 * the browser setup), install-directory confirmation, a progress panel while Main.InstallFiles
 * runs on a worker thread, and a final status screen whose Finish exits. Progress messages go to
 * the progress panel and errors to modal dialogs, with fatal errors ending the process.
 */
package installer;

import base.IConsoleOutput;
import base.InstallObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

public class MainScreen extends JFrame implements IConsoleOutput
{
    /**
     * Null until the constructor's first updatePanel; nextButtonActionPerformed dispatches on this
     * string, and a value with no branch, such as panel progress, makes Continue do nothing.
     */
    String currentPanel = null;

    Panel_One pane1 = null;
    Panel_Two pane2 = null;

    /**
     * Reused for both the directory confirmation and the final status text.
     */
    EndPanel pane4 = null;
    ProgressPanel progress = null;

    private int currentStep = 1;

    /** Creates new form MainScreen */
    public MainScreen()
    {
        setResizable(false);

        try
        {
            // A failed Java check is fatal before any wizard panel is built.
            InstallObject.CheckJava();
        }
        catch(Exception exc)
        {
            ShowError(exc.getMessage(), true);
        }
        // Only an explicit No exits; Yes and closing the dialog both continue.
        if(JOptionPane.showConfirmDialog(this, "Warning:\nYou must be logged on as \"root\" in order to proceed." +
                                                            "\nAre you logged on as root?", "Setup", JOptionPane.YES_NO_OPTION)
                                                            == JOptionPane.NO_OPTION)
        {
            System.exit(0);
        }



        initComponents();

        pane1 = new Panel_One();
        pane2 = new Panel_Two();

        pane4 = new EndPanel();

        progress = new ProgressPanel();

        updatePanel(pane1, "panel one");
        // Set after the first panel is added; the pack at the end of the constructor applies it.
        Dimension dimention = new Dimension(538, 400);
        setPreferredSize(dimention);
        
        try {
        	Image img = ImageIO.read(getClass().getResource("/install_files/unibase.png"));
        	// logoLabel already has the 130 by 330 bounds from initComponents, so the logo is
        	// scaled to that size; a missing image or read error just leaves the label without an
        	// icon.
        	Image simg = img.getScaledInstance(logoLabel.getWidth(), logoLabel.getHeight(), Image.SCALE_SMOOTH);
        	logoLabel.setIcon(new ImageIcon(simg));
			Image img2 = ImageIO.read(getClass().getResource("/install_files/installer.png"));
			setIconImage(img2);
        } catch (Exception e) {
        	// images are optional
        }

        pack();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {

        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        jSeparator1 = new JSeparator();
        cancelButton = new JButton();
        nextButton = new JButton();
        jPanel1 = new JPanel();
        logoLabel = new JLabel();
        jLabel1 = new JLabel();
        MainPanel = new JPanel();

        jLabel2.setText("jLabel2");

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Setup");
        setLocationByPlatform(true);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        // With null layouts here and in jPanel1 each child is placed only by its explicit
        // setBounds; the negative offsets on the left panel crop the images to the panel's area.
        jPanel2.setLayout(null);
        jPanel2.add(jSeparator1);
        jSeparator1.setBounds(0, 0, 530, 10);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);
        cancelButton.setBounds(380, 10, 90, 23);

        nextButton.setText("Continue");
        nextButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                nextButtonActionPerformed(evt);
            }
        });

        jPanel2.add(nextButton);
        nextButton.setBounds(260, 10, 100, 23);

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setMinimumSize(new Dimension(100, 100));
        jPanel1.setPreferredSize(new Dimension(100, 100));
        jPanel1.setLayout(null);
        jPanel1.add(logoLabel);
        logoLabel.setBounds(-20, -10, 130, 330);

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/install_files/background.jpg")));
        jPanel1.add(jLabel1);
        jLabel1.setBounds(-240, -120, 560, 470);

        getContentPane().add(jPanel1, BorderLayout.LINE_START);

        MainPanel.setBorder(BorderFactory.createEtchedBorder());
        MainPanel.setLayout(new BorderLayout());
        getContentPane().add(MainPanel, BorderLayout.CENTER);

        pack();
    }

    private void nextButtonActionPerformed(ActionEvent evt)
    {


        // Leaving the welcome panel runs the browser setup synchronously on the event thread after
        // a half-second pause, with both buttons disabled for its duration and re-enabled after
        // success or failure.
        if(currentPanel.equals("panel one"))
        {
            updatePanel(pane2, "panel two");


            nextButton.setEnabled(false);
            cancelButton.setEnabled(false);
            this.requestFocus();
            this.invalidate();

            try {Thread.sleep(500);} catch(Exception exc){}
            try
            {
                InstallObject.RunMozillaSetup(this);
            }
            catch(Exception exc)
            {
                // Recorded as a flag and shown as non-fatal, so the wizard still advances.
                Main.browserInstallError = true;
                ShowError(InstallObject.StackTrace2String("Unable to Install Mozilla - Continuing", exc), false);
            }

            nextButton.setEnabled(true);
            cancelButton.setEnabled(true);
        }
        else if (currentPanel.equals("panel two"))
        {
            updatePanel(pane4, "panel four");
            // Replaces EndPanel's constructor text with one that includes the install directory.
            pane4.textPane.setText("\n" + "\tSetup will install " + Main.ProductName + " into the following directory:  " + "\n\n" + "\t" + Main.InstallDir);
        }
        else if ( currentPanel.equals("panel four") )
        {
            updatePanel(progress, "panel progress");

            // Stays disabled while the worker runs; the worker re-enables it as Finish.
            nextButton.setEnabled(false);

            // install off the event thread, so that the progress panel repaints as it goes
            new Thread(new Runnable() {

                public void run()
                {
                    try
                    {
                        // Runs on the worker thread with this frame as the output sink; an
                        // exception shows a fatal dialog and exits, so the final screen appears
                        // only after success.
                        Main.InstallFiles(MainScreen.this);
                    }
                    catch(Exception exc)
                    {
                        ShowError(InstallObject.StackTrace2String("There was an error Installing", exc), true);
                    }

                    // UI changes go back through the event queue because this code runs on the
                    // worker thread.
                    EventQueue.invokeLater(new Runnable() {

                        public void run()
                        {
                            // The last state disables Cancel, leaving Finish, which exits.
                            updatePanel(pane4, "last");
                            nextButton.setText("Finish");
                            nextButton.setEnabled(true);
                            cancelButton.setEnabled(false);

                            pane4.textPane.setText(Main.GetCompleteStatus());
                        }
                    });
                }
            }).start();
        }
        else if ( currentPanel.equals("last") )
        {
            System.exit(0);
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Only Yes quits; No, Cancel or closing the dialog keep the wizard open.
        if((JOptionPane.showConfirmDialog(this, "Are you sure you want to quit?\nSetup may not be complete.", "Setup", JOptionPane.YES_NO_CANCEL_OPTION)
                == JOptionPane.YES_OPTION))
        {
            System.exit(0);
        }
    }

    /**
     * The swap and pack happen before currentPanel changes, and pack resizes the frame to fit the
     * new panel.
     */
    public void updatePanel(JPanel panel, String current)
    {
        MainPanel.removeAll();
        MainPanel.add(panel, BorderLayout.CENTER);
        pack();
        currentPanel = current;
    }





    public void DisplayOutput(String value)
    {
        currentStep++;
        // Every message goes to the progress panel with the same value 50, whatever the step
        // count.
        progress.updateProgress(50, value);
    }

    public void ShowError(String value, boolean fatal)
    {
        // Modal dialog; a fatal error exits with status 0 once it is dismissed.
        JOptionPane.showMessageDialog(this, value, Main.ProductName, JOptionPane.ERROR_MESSAGE);
        if(fatal)
            System.exit(0);
    }

    /**
     * Holds only the current step's panel; updatePanel clears it before each add.
     */
    public JPanel MainPanel;
    private JButton cancelButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JLabel logoLabel;
    private JButton nextButton;
}
