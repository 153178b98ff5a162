/*
 * Drives the installation: main picks a Swing wizard or a console run from the first argument, and
 * both front ends call InstallFiles with themselves as the IConsoleOutput sink for progress and
 * errors. InstallFiles checks for the gs command, creates the install and shared directories,
 * copies bundled files through InstallObject, builds a start script and desktop shortcuts for each
 * user home, registers autostart entries, and sets permissions last. Failures of the gs check, the
 * native library copy and shortcut creation are reported as non-fatal errors; other exceptions
 * propagate to the caller. Two static flags are written during installation and read by
 * GetCompleteStatus, so the status text is only meaningful after InstallFiles returns.
 */
package installer;

import base.IConsoleOutput;
import base.InstallObject;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.UIManager;

public class Main {

	public static String ProductName = "UniJack";
	/**
	 * Built once at class initialization from ProductName, so later assignments to ProductName do
	 * not move the install directory.
	 */
	public static String InstallDir = "/usr/local/UnibaseSolutions"
			+ InstallObject.sep + ProductName;
	public static String SharedDir = "/usr/local/UnibaseSolutions/Shared";

	/**
	 * Set only when the gs check throws; GetCompleteStatus reads it to choose the completion
	 * message.
	 */
	public static boolean gsInstallError = false;
	/**
	 * Set by MainScreen when its browser setup step throws.
	 */
	public static boolean browserInstallError = false;
	/**
	 * Shown in the console banner printed by MainInstall.
	 */
	public static final String version = "05.00.27";

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		boolean silent = false;
		// With no arguments args[0] throws ArrayIndexOutOfBoundsException, which is swallowed, so
		// the default is the windowed wizard; only a first argument equal to -silent, in any
		// letter case, selects console mode.
		try {
			if (args[0].equalsIgnoreCase("-silent"))
				silent = true;
		} catch (Exception exc) {
		}

		// Copied to a final local so the anonymous Runnable can capture it.
		final boolean fsilent = silent;
		// Both modes start on the event dispatch thread; in silent mode Process runs the whole
		// installation there, blocking on console input.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Set the system look and feel
					if (!fsilent)
						UIManager.setLookAndFeel(UIManager
								.getSystemLookAndFeelClassName());
				} catch (Exception e) {
				}
				// In silent mode the main frame is not shown
				if (!fsilent) {
					MainScreen main = new MainScreen();
					main.setVisible(true);
				} else {
					MainInstall main = new MainInstall();
					main.Process();
				}
			}
		});
	}

	/**
	 * Order matters: directories exist before InstallObject copies into them, the start script
	 * exists before shortcuts point at it, and permissions are set after every file is written.
	 * Errors passed with fatal=false let installation continue.
	 */
	public static void InstallFiles(IConsoleOutput console) throws Exception {
		// Check if Ghostscript is installed - install if not present
		try {
			// Any exception from the check, including a failed rpm copy or install, is downgraded
			// to a flag plus a non-fatal error so the remaining steps still run.
			CheckGS(console);
		} catch (Exception exc) {
			gsInstallError = true;
			console.ShowError(InstallObject.StackTrace2String(
					"Unable to complete Ghostscript Check", exc), false);
		}

		File path;
		// Create Path if it does not exist
		File dir = new File(InstallDir);
		if (!dir.exists())
			dir.mkdirs();

		// Create Shared Folder if it does not exist
		File sharedDir = new File(SharedDir);
		if (!sharedDir.exists())
			sharedDir.mkdirs();

		InstallObject install;
		InstallObject shared;

		shared = new InstallObject();
		shared.description = "Installation Directory";
		shared.installPath = InstallDir;
		// The directory returned here receives the first recursive chmod to 755.
		path = shared.CheckInstallPath();

		// Set the directory permissions to 755
		InstallObject.RunProcess("chmod -R 755 " + path.getAbsolutePath());

		File sr = new File(sharedDir.getPath() + InstallObject.sep
				+ "resources");
		if (!sr.exists()) {
			sr.mkdir();
		}
		// Each shared object found for the resources folder installs itself; an exception here is
		// not caught and aborts InstallFiles.
		ArrayList<InstallObject> sharedObjects = InstallObject
				.GetSharedObjects(sr.getPath());
		for (InstallObject i : sharedObjects)
			i.InstallFiles(console);

		// Embed java files to jre
		shared = new InstallObject();
		shared.description = "Java Embed Files to " + InstallObject.JAVA_HOME;
		shared.jarPath = "install_files/java/";
		// Native libraries go into the runtime's home by default; the os.name check below
		// redirects them into the product directory on OS X.
		shared.installPath = InstallObject.JAVA_HOME + InstallObject.sep;
		shared.installFiles = new ArrayList<String>();

		if (System.getProperty("os.name").contains("OS X"))
			shared.installPath = dir.getPath() + InstallObject.sep;

		Collections.addAll(shared.installFiles, new String[] { "libjdic.so",
				"libtray.so" });

		path = shared.CheckInstallPath();

		// A failure is reported as non-fatal and the product files are still installed.
		try {
			shared.InstallFiles(console);
		} catch (Exception exc) {
			console.ShowError(InstallObject.StackTrace2String(
					"Unable to Install System Tray Files", exc), false);
		}

		// Installing the Product Files
		install = new InstallObject();
		install.description = ProductName + " Files";
		install.jarPath = "install_files/";
		install.installPath = dir.getPath() + InstallObject.sep;

		install.installFiles = new ArrayList<String>();
		Collections.addAll(install.installFiles, new String[] {
				"UniJack.jar", "logo.png", "pcl6", "pcl2pdfwr", "pcl2pswr",
				"pdftopswr" });
		path = install.CheckInstallPath();
		// Unlike the steps around it, an exception from copying the product files is not caught;
		// it reaches the front end, which treats it as fatal.
		install.InstallFiles(console);

		// Create a Temp folder for storing temp files
		InstallObject temp = new InstallObject();
		// Created here so the final chmod 1777 has a directory to apply to.
		temp.installPath = dir.getPath() + InstallObject.sep + "Temp"
				+ InstallObject.sep;
		temp.CheckInstallPath();

		// Create Shortcuts
		try {
			String javaPath = "";
			String iconPath = "";
			String appPath = "";

			console.DisplayOutput("Creating shortcuts...");
			File f = new File("/usr/local/UnibaseSolutions/images");
			if (!f.exists() || !f.isDirectory()) {
				f.mkdirs();
			}
			// Built from the Java path, the install directory with a trailing separator and the
			// jar name; its absolute path becomes exec, the command used by every shortcut and
			// autostart entry.
			File scriptFile = InstallObject.CreateStartScript(
					InstallObject.GetJavaPath(),
					dir.getAbsolutePath() + InstallObject.sep, "UniJack.jar");

			String exec = scriptFile.getAbsolutePath();
			javaPath = InstallObject.GetJavaPath();
			iconPath = InstallDir + InstallObject.sep + "logo.png";
			appPath = dir.getAbsolutePath();

			File shortcutFile;
			// The invoking user's home is handled first, in its own try so a failure here does not
			// skip the other homes.
			try {
				shortcutFile = InstallObject.CreateDesktopShortcut("",
						exec, iconPath, ProductName, appPath,
						System.getProperty("user.home"));
				Main.SetupAutoStart(System.getProperty("user.home"),
						shortcutFile, javaPath, exec);
			} catch (Exception exc) {
				console.ShowError(
						InstallObject.StackTrace2String(
								"Unable to Create Shortcut for Base User "
										+ System.getProperty("user.home"), exc),
						false);
			}

			// Each returned home gets its own shortcut and autostart setup; a failure is reported
			// and the loop moves on to the next home.
			String[] userPaths = InstallObject.GetUserHomes();
			for (int i = 0; i < userPaths.length; i++) {
				try {
					shortcutFile = InstallObject
							.CreateDesktopShortcut("", exec, iconPath,
									ProductName, appPath, userPaths[i]);
					Main.SetupAutoStart(userPaths[i], shortcutFile, javaPath,
							exec);
				} catch (Exception exc) {
					console.ShowError(
							InstallObject.StackTrace2String(
									"Unable to Create Shortcut for User "
											+ userPaths[i], exc), false);
				}
			}
		} catch (Exception exc) {
			console.ShowError(
					InstallObject.StackTrace2String("Unable to Create Shortcut",
							exc), false);
		}

		console.DisplayOutput("Setting permissions...");
		// The recursive 755 runs first because it would otherwise reset Temp; 1777 then makes Temp
		// world-writable with the sticky bit, so any user can create files there but only remove
		// their own.
		InstallObject.RunProcess("chmod -R 755 " + dir.getAbsolutePath());
		InstallObject.RunProcess("chmod 1777 " + dir.getAbsolutePath()
				+ InstallObject.sep + "Temp");
	}

	private static void SetupAutoStart(String userPath, File shortcut,
			String javaPath, String exec) throws Exception {
		// Copy the .desktop shortcut to ~/.kde/Autostart and register the
		// command in ~/.gnome2/session-manual so it runs on session startup

		if (System.getProperty("os.name").contains("OS X"))
			return;

		// Autostart for kde
		File kdestart = new File(userPath + InstallObject.sep + ".kde"
				+ InstallObject.sep + "Autostart");
		if (!kdestart.exists())
			kdestart.mkdir();
		InstallObject.RunProcess("cp " + shortcut.getAbsolutePath() + " "
				+ kdestart.getAbsolutePath());

		// Autostart for gnome
		File autotxt = new File(userPath + InstallObject.sep + ".gnome2"
				+ InstallObject.sep + "session-manual");

		// Passing exists lets GNomeAutostart choose between merging into the current file and
		// writing a fresh one.
		GNomeAutostart(autotxt, autotxt.exists(), javaPath, exec);
	}

	/**
	 * Built from the flags, so it must be called after InstallFiles. Example: with gsInstallError
	 * false and os.arch amd64 the result is the success line plus the 32-bit note; only an os.arch
	 * of exactly x86 omits that note.
	 */
	public static String GetCompleteStatus() {
		String message = "Installation of " + ProductName + " completed";
		if (gsInstallError)
			message += ". \nBut there were Errors Installing Ghostscript, Please install Ghostscript Manually";
		else
			message += " Successfully !";

		if (!System.getProperty("os.arch").equals("x86")) {
			message += "\n<b>Since this is a 64-bit environment, Please ensure that you change the shortcut to run the 32-bit environment"
					+ "\nAs "
					+ ProductName
					+ " due to native library restrictions only runs in a 32-bit environment profile</b>";
		}

		return message;
	}

	/**
	 * Rebuilds the whole session-manual text in sp and overwrites the file. An existing file is
	 * read line by line, with num_clients incremented and any old client entry for the product jar
	 * removed; a missing file gets a fresh [Default] header with num_clients=1, so the new block
	 * uses index 0.
	 */
	private static void GNomeAutostart(File autotxt, boolean exists,
			String javapath, String runcommand) {
		/*
		 * Writes a client entry to the gnome session-manual file, e.g.
		 * [Default] num_clients=1 0,RestartStyleHint=3 0,Priority=50
		 * 0,RestartCommand=... 0,Program=
		 */

		String sp = ""; // String Paragraph
		int num = 1;
		boolean isin = false;
		boolean samefile = false;
		if (exists) {

			String[] file = null;
			try {
				BufferedReader in = new BufferedReader(
						new FileReader(autotxt));
				String line;
				int oldClient = -1;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("num_clients")) {
						// substring(12) skips the 12 characters of num_clients= and parses the
						// count: num_clients=2 gives num=3, the line is rewritten as
						// num_clients=3, and the new block below uses index num-1=2.
						num = Integer.parseInt(line.substring(12)) + 1;
						line = "num_clients=" + num;
					}
					// The client index is taken from the line's first character.
					if (line.contains("UniJack.jar")) {
						oldClient = Integer.parseInt(String.valueOf(line
								.charAt(0)));
						isin = true;
					}
					// If the command appears before any product-jar line the entry counts as
					// already registered and the method returns without writing; after such a line
					// it sets samefile, which suppresses appending a new block.
					if (line.contains(runcommand)) {
						if (!isin)
							return;
						else
							samefile = true;
					}
					// Lines are joined with a ^ separator and split again after each read, so file
					// holds every line read so far.
					sp = sp + line + "^";
					file = sp.split("\\^");
				}
				sp = "";
				// Every line starting with the old client's index is dropped; all other lines,
				// including the updated num_clients line, are kept with newline endings.
				if (oldClient != -1) {
					for (int x = 0; x < file.length; x++) {
						if (!file[x].startsWith(String.valueOf(oldClient)))
							sp = sp + file[x] + "\n";
					}
				} else {
					for (int x = 0; x < file.length; x++)
						sp = sp + file[x] + "\n";
				}
				in.close();
			} catch (IOException e) {
				// nothing to do
			}

		} else { // if it doesn't exist, just create the file
			sp = sp + "\n[Default]";
			sp = sp + "\nnum_clients=1\n";
		}
		// The four keys of the new block share the index num-1, the client count before the
		// increment.
		if (!samefile) {
			sp = sp + (num - 1) + ",RestartStyleHint=3";
			sp = sp + "\n" + (num - 1) + ",Priority=50";
			sp = sp + "\n" + (num - 1) + ",RestartCommand=" + runcommand;
			sp = sp + "\n" + (num - 1) + ",Program=";
		}

		try {
			FileOutputStream os = new FileOutputStream(autotxt);
			// The full text replaces the file in ISO-8859-1; write errors are ignored.
			os.write(sp.getBytes("ISO-8859-1"));
			os.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Decides from the output of which gs: any stdout line counts as found, any stderr line sets
	 * needGS, and the process is waited on before acting. When needed, the bundled rpm is copied
	 * into the current user's home and installed with rpm -ivh; exceptions propagate to
	 * InstallFiles.
	 */
	private static void CheckGS(IConsoleOutput console) throws Exception {
		console.DisplayOutput("Checking for the Existence of Ghostscript...");

		boolean needGS = false;

		Runtime rt = Runtime.getRuntime();

		Process proc = rt.exec("which gs");

		// read the output from the command
		InputStream stdout = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(stdout);
		BufferedReader br = new BufferedReader(isr);

		// read any errors from the attempted command
		InputStream stderr = proc.getErrorStream();
		InputStreamReader errIsr = new InputStreamReader(stderr);
		BufferedReader errBr = new BufferedReader(errIsr);

		String line = null;

		while ((line = br.readLine()) != null) {
			console.DisplayOutput("We don't need GhostScript because:");
			console.DisplayOutput(line);
		}

		while ((line = errBr.readLine()) != null) {
			console.DisplayOutput("We need GhostScript because:");
			console.DisplayOutput(line);
			needGS = true;
		}

		proc.waitFor();

		if (needGS) {
			console.DisplayOutput("Installing Ghostscript...");

			InstallObject install;

			install = new InstallObject();
			install.description = "Ghostscript";
			install.installPath = System.getProperty("user.home")
					+ InstallObject.sep;
			install.jarPath = "install_files/";

			install.installFiles = new ArrayList<String>();
			Collections.addAll(install.installFiles, new String[] { "ghostscript-7.04-1.i386.rpm" });
			install.CheckInstallPath();
			install.InstallFiles(console);
			// installPath already ends with the separator, so appending the file name gives the
			// full path of the copied rpm.
			String command = "rpm -ivh "+install.installPath+install.installFiles.get(0);
			InstallObject.RunProcess(command);
		}
	}
}
