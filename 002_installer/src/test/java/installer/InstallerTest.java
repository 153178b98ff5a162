/*
 * Checks the installer's parts inside a temporary folder: InstallFiles with its target folders,
 * Java home and user.home pointed there, RunProcess on a command with much output, Unzip on a
 * small archive, and CheckJava on a 64-bit JVM. Static fields of Main and InstallObject are set
 * before the calls, while user.home and System.out are restored in finally blocks so later tests
 * see the real values.
 */
package installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import base.IConsoleOutput;
import base.InstallObject;
import base.Unzip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception
    {
        // ISO-8859-1 maps each byte to one char, so contents compare byte for byte.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    public void installFilesLaysDownTheProduct() throws Exception
    {
        File root = tmp.getRoot();
        Main.InstallDir = root + "/UnibaseSolutions/UniJack";
        Main.SharedDir = root + "/UnibaseSolutions/Shared";
        InstallObject.JAVA_HOME = root + "/jre/lib/i386";
        String home = System.getProperty("user.home");
        System.setProperty("user.home", root + "/home");
        // The .kde folder exists without an Autostart folder inside it, yet the shortcut is later
        // expected there.
        new File(root, "home/.kde").mkdirs();
        File session = new File(root, "home/.gnome2/session-manual");
        session.getParentFile().mkdirs();
        // A session file with one client, index 0, running a terminal; the install is expected to
        // raise num_clients to 2 and append client 1.
        String terminal = "[Default]\nnum_clients=1\n0,RestartStyleHint=3\n0,Priority=50\n0,RestartCommand=gnome-terminal\n0,Program=\n";
        Files.write(session.toPath(), terminal.getBytes("ISO-8859-1"));
        final ArrayList<String> errors = new ArrayList<String>();
        try
        {
            // Each ShowError message is collected, and the install passes only if the list prints
            // as "[]".
            Main.InstallFiles(new IConsoleOutput() {
                public void DisplayOutput(String value) {}
                public void ShowError(String value, boolean fatal) { errors.add(value); }
            });
        }
        finally
        {
            System.setProperty("user.home", home);
        }
        assertEquals("[]", errors.toString());

        JarFile soldatia = new JarFile(Main.SharedDir + "/resources/excel/SOLDATIA.jar");
        assertNotNull(soldatia.getEntry("SOLDATIA/GENEXCEL/GENEXCEL.class"));
        soldatia.close();
        assertTrue(new File(Main.SharedDir + "/resources/excel/jxl.jar").length() > 0);
        assertTrue(new File(Main.SharedDir + "/resources/UI/jide-grids.jar").exists());
        assertTrue(new File(InstallObject.JAVA_HOME, "libjdic.so").exists());
        assertTrue(new File(Main.InstallDir, "UniJack.jar").exists());
        assertTrue(new File(Main.InstallDir, "logo.png").length() > 0);
        assertTrue(new File(Main.InstallDir, "Temp").isDirectory());

        File start = new File(Main.InstallDir, "start");
        // The start script must end by running the installed jar and passing on its first
        // argument.
        assertTrue(read(start).endsWith(" -jar " + Main.InstallDir + "/UniJack.jar $1"));
        String shortcut = read(new File(root, "home/Desktop/UniJack.desktop"));
        assertTrue(shortcut, shortcut.contains("Exec=" + start.getPath() + System.getProperty("line.separator")));
        // The desktop shortcut must not be writable by other users.
        assertFalse(Files.getPosixFilePermissions(new File(root, "home/Desktop/UniJack.desktop").toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));

        // autostart: the shortcut in KDE's folder, the start script added to GNOME's session
        assertEquals(shortcut, read(new File(root, "home/.kde/Autostart/UniJack.desktop")));
        // Worked example: num_clients=1 becomes 2, the four lines repeat with index 1 and the
        // start script as RestartCommand, and no newline follows the last Program= line.
        assertEquals(terminal.replace("num_clients=1", "num_clients=2") + "1,RestartStyleHint=3\n1,Priority=50\n1,RestartCommand="
                + start.getPath() + "\n1,Program=", read(session));
    }

    /**
     * seq 100000 prints 588,895 bytes, far more than a typical pipe buffer holds; the test fails
     * if RunProcess has not returned within 30 seconds.
     */
    @Test(timeout = 30000)
    public void runProcessEndsACommandThatWritesMuch() throws Exception
    {
        PrintStream out = System.out;
        // Whatever reaches System.out during the call goes to a buffer that is thrown away.
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try
        {
            InstallObject.RunProcess("seq 100000");
        }
        finally
        {
            System.setOut(out);
        }
    }

    @Test
    public void unzipExtractsFoldersAndFiles() throws Exception
    {
        File zip = tmp.newFile("setup.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // An empty folder entry checks that directories with no files are still created.
        out.putNextEntry(new ZipEntry("setup/"));
        out.putNextEntry(new ZipEntry("setup/empty/"));
        out.putNextEntry(new ZipEntry("setup/bin/run"));
        out.write("echo hi".getBytes("ISO-8859-1"));
        out.close();

        File dest = tmp.newFolder("dest");
        // The trailing slash is harmless, since Unzip canonicalises destDir before adding its own
        // separator.
        Unzip.unzipFile(zip.getPath(), dest.getPath() + "/");
        assertEquals("echo hi", read(new File(dest, "setup/bin/run")));
        assertTrue(new File(dest, "setup/empty").isDirectory());
    }

    @Test
    public void checkJavaReadsTheVersionThenRefusesA64BitJvm() throws Exception
    {
        // The test is skipped unless the JVM reports a 64-bit data model.
        Assume.assumeTrue("64".equals(System.getProperty("sun.arch.data.model")));
        try
        {
            // Returning normally falls through to the AssertionError below.
            InstallObject.CheckJava();
        }
        catch(Exception exc)
        {
            assertTrue(exc.getMessage(), exc.getMessage().contains("requires a 32-bit JVM"));
            return;
        }
        throw new AssertionError("CheckJava passed a 64-bit JVM");
    }
}
