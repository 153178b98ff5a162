/*
 * Installs bundled files from the classpath onto a Unix-like or Mac system, and supports the setup
 * around them. Each instance describes one group of files: InstallFiles creates its target folder,
 * then copies every listed resource from under jarPath into it through WriteResource.
 * GetSharedObjects builds the fixed set of groups for a given resource folder. The static helpers
 * check the runtime and run shell commands through RunProcess or Runtime.exec. They also extract
 * and launch a bundled Mozilla installer and write start scripts and desktop shortcuts.
 */
package base;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

public class InstallObject
{
    /**
     * Folder the group's files are written to; it is created on demand by CheckInstallPath.
     */
    public String installPath;
    /**
     * Classpath prefix for the group's resources. A file name is appended to it with no separator,
     * so it must end with "/", as every prefix set in GetSharedObjects does.
     */
    public String jarPath;
    /**
     * File names relative to installPath. The same names, reduced to their last path element, are
     * looked up under jarPath.
     */
    public ArrayList<String> installFiles;
    public String description;
    
    public static String sep = System.getProperty("file.separator");
    /**
     * Built from java.home with lib and i386 appended, for example /usr/java/jre/lib/i386 on Unix.
     */
    public static String JAVA_HOME = System.getProperty("java.home") + sep + "lib" + sep + "i386";
    /**
     * Charset used to encode the bytes of the .desktop file that CreateDesktopShortcut writes.
     */
    public static final String SERVER_ENCODING = "ISO-8859-1";

    /**
     * Returns the install folder, creating it and any missing parents first; the mkdirs result is
     * not checked.
     */
    public File CheckInstallPath()
    {
        File file = new File(this.installPath);
        if(!file.exists())
            file.mkdirs();
        return file;
    }
    
    public static void CheckJava() throws Exception
    {
        // Strips a leading "1." so both version schemes reduce to one number: "1.8" becomes 8 and
        // "11" stays 11.
        int subver = Integer.parseInt(System.getProperty("java.specification.version").replaceFirst("^1\\.", ""));
        // A 1.5 runtime reduces to 5 and is rejected here.
        if (subver < 6)
            throw new Exception("Setup needs Java Runtime 1.6 or later to run. Setup will now exit.");
        
        //Check for 100% 32-bit vm
        if (System.getProperty("sun.arch.data.model").equals("64") && !System.getProperty("os.name").toUpperCase().startsWith("MAC")) 
            throw new Exception("This program requires a 32-bit JVM please install a 32-bit JVM and try again");
    }
    
    /**
     * Requires installPath, jarPath and installFiles to be set, as GetSharedObjects does. Any
     * resource that fails to copy propagates out and stops the remaining files.
     */
    public void InstallFiles(IConsoleOutput output) throws Exception
    {
        File installPath = this.CheckInstallPath();
        output.DisplayOutput("Verifying Destination Path " + installPath.getPath() + "...");
        
        for(int i = 0; i < installFiles.size(); i++)
        {
            output.DisplayOutput("Installing File " + installFiles.get(i) + "...");
            // For the Excel group entry "jxl.jar", the resource
            // install_files/resources/excel/jxl.jar is written to resourcePath/excel/jxl.jar.
            File file = new File(installPath.getPath() + sep + installFiles.get(i));
            WriteResource(this.jarPath + file.getName(), file);
        }                
    }
    
    /**
     * Writes a two-line shell script named "start" into homePath. Any failure while writing is
     * ignored, and the File is returned either way.
     */
    public static File CreateStartScript(String javaPath, String homePath, String jarName)
    {
        File start = new File(homePath + sep + "start");
        try
        {
            FileOutputStream out = new FileOutputStream(start);
            
            String write = "";
            write += "cd " +  homePath + "\n";
            // The jar path is homePath and jarName joined with no separator, so one of them must
            // supply it. Whatever arrives as the script's first argument is passed on to the jar
            // as $1.
            write += javaPath + " -jar " + homePath + jarName + " $1";
            
            out.write(write.getBytes());
            out.close();
        }
        catch(Exception e){}
        
        return start;
    }
    
    public static String StackTrace2String(String preString, Exception e)
    {
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            // Wraps the caller's label and the full stack trace between dashed lines, using CRLF
            // line endings.
            return "------\r\n" + preString + "\r\n" + sw.toString() + "------\r\n";
        }
        catch(Exception e2)
        {
            return "bad stack2string";
        }
    }
    
    /**
     * Lists home folders by scanning the lines of /etc/passwd that contain /home. Each such line
     * must have at least six colon-separated fields.
     */
    public static String[] GetUserHomes() throws Exception
    {
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec("grep /home /etc/passwd");
        
        // process the output from the command
        
        InputStream stdout = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(stdout);
        BufferedReader br = new BufferedReader(isr);
        InputStream stderr = proc.getErrorStream();
        InputStreamReader errIsr = new InputStreamReader(stderr);
        BufferedReader errBr = new BufferedReader(errIsr);
        String line = null;
        
        String homes = "";
        String fields[] = null;
        // Stdout is read to its end before stderr is read. Stderr lines are only printed, never
        // returned.
        while ( (line = br.readLine()) != null)
        {
            fields = line.split(":");
            // The sixth passwd field is the home folder:
            // "user:x:1000:1000:User:/home/user:/bin/bash" yields "/home/user". Each home is
            // appended with a ":" terminator.
            homes += fields[5] + ":";
        }
 
        while ( (line = errBr.readLine()) != null)
            System.out.println("Error: " + line);
        
        // Without the isEmpty check, splitting "" would give a one-element array holding an empty
        // string instead of no homes.
        String userHomes[] = homes.isEmpty() ? new String[0] : homes.split(":");
        
        // this call waits the for the completion of the command
        proc.waitFor();
        
        return userHomes;
    }
    
    /**
     * Returns the last line printed by "which java", or an empty string if it prints nothing.
     */
    public static String GetJavaPath() throws Exception
    {
        String javap = "";
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec("which java");
        
        // process the output from the command
        
        InputStream stdout = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(stdout);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        
        while ( (line = br.readLine()) != null)
            javap = line;
        
        // this call waits the for the completion of the command
        proc.waitFor();
        
        return javap;
    }
    
    /**
     * Skips everything when /usr/local/mozilla or /usr/lib/mozilla already exists. Otherwise it
     * runs the steps in order: extract the installer zip, place the bundled libstdc++ and link it,
     * unzip, set permissions, run the installer, and link the installed binary.
     */
    public static void RunMozillaSetup(IConsoleOutput console) throws Exception
    {
        console.DisplayOutput("Checking for mozilla....");
        
        File mzla = new File("/usr/local/mozilla");
        if(mzla.exists())
        {
            console.DisplayOutput("Mozilla already Installed - Continuing...");
            return;
        }
        
        mzla = new File("/usr/lib/mozilla");
        if(mzla.exists())
        {
            console.DisplayOutput("Mozilla already Installed - Continuing...");
            return;
        }
        
        console.DisplayOutput("Unzipping Mozilla Installation...");
        
        //Time to uncompress mozilla from it's zip file
        File zipFile = new File(System.getProperty("user.dir") + sep + "mozilla-installer" + ".zip");
        // The zip is written into the current working folder, where Unzip then expands it.
        WriteResource("mozilla/" + "mozilla-installer" + ".zip",zipFile);
        
        //link for mozilla
        
        File clibrary = new File("/usr/lib/libstdc++.so.5.0.6");
        // Writing into /usr/lib needs the rights to create files there; a failure throws before
        // anything is unzipped.
        WriteResource("mozilla/" + "libstdc++.so.5.0.6",clibrary);
        
        // The link name is relative, so it is created in the process's working folder, not in
        // /usr/lib.
        RunProcess("ln -s /usr/lib/libstdc++.so.5.0.6 libstdc++.so.5.0");
        
        Unzip.unzipFile(zipFile.getAbsolutePath(), System.getProperty("user.dir") + sep);
        
        //set the permissions
        RunProcess("chmod -R 755 " +  System.getProperty("user.dir") + sep + "mozilla-installer");
        
        // The zip stays on disk until the JVM exits, because the installer run below does not read
        // it.
        zipFile.deleteOnExit();
        
        //now run setup
        console.DisplayOutput("Installing Mozilla - Please wait....");
        
        RunProcess(System.getProperty("user.dir") + sep + "mozilla-installer" + sep + "mozilla-installer");
        
        // This link also lands in the working folder and points at the path the installer is
        // expected to fill.
        RunProcess("ln -s /usr/local/mozilla/mozilla mozilla");
        
        //remove the extracted installer on exit
        File installerDir = new File(System.getProperty("user.dir") + sep + "mozilla-installer");
        installerDir.deleteOnExit();
    }
    
    /**
     * Opening the output stream creates or truncates outputFile before the resource is looked up.
     * The finally block closes whichever streams were opened, even when the copy throws.
     */
    public static void WriteResource(String resource, File outputFile) throws Exception
    {
        FileOutputStream output = null;
        InputStream input = null;
        try
        {
            output = new FileOutputStream(outputFile);
            input = InstallObject.class.getClassLoader().getResourceAsStream(resource);           
            IOUtils.copy(input, output);
        }
        finally
        {
            if(output != null)
                output.close();

            if(input != null)
                input.close();
        }
    }
    
    /**
     * Runs a command and echoes its combined output between OUTPUT tags, then prints the exit
     * code. A non-zero exit is only printed, never thrown.
     */
    public static void RunProcess(String cmdString) throws Exception
    {
        // the error stream is merged into the output, so that neither pipe fills and blocks the command
        Process proc = new ProcessBuilder(cmdString.split(" ")).redirectErrorStream(true).start();
        
        // process the output from the command
        
        InputStream stdout = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(stdout);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        
        System.out.println("<OUTPUT>");
        while ( (line = br.readLine()) != null)
            System.out.println(line);
        
        System.out.println("</OUTPUT>");
        
        // this call waits the for the completion of the command
        int exitVal = proc.waitFor();
        System.out.println("Process exitValue: " + exitVal); 
    }
    
    /**
     * On systems whose os.name lacks "OS X", writes a KDE-style .desktop entry. On OS X it makes a
     * symbolic link to appPath instead. In both cases the Desktop folder is created first if
     * missing, and the result is made executable.
     */
    public static File CreateDesktopShortcut(String comment, String exec, 
            String iconPath, String name, String appPath, String userhome) throws Exception
    {
        File desktop = new File(userhome + sep + "Desktop");
        if(!desktop.exists())
            desktop.mkdirs();
        
        File shortcut = null;
        if(!System.getProperty("os.name").contains("OS X"))
        {
            // For name "App" the entry is written to userhome/Desktop/App.desktop.
            shortcut = new File(userhome + sep + "Desktop" + sep + name + ".desktop");
            
            String lnsep = System.getProperty("line.separator");
            String output = "";
            output+="[Desktop Entry]";
            output+=lnsep + "Comment=" + comment;
            output+=lnsep + "Comment[en_US]=" + comment;                
            output+=lnsep + "Encoding=UTF-8";
            output+=lnsep + "Exec=" + exec;
            output+=lnsep + "GenericName=Unique";
            output+=lnsep + "GenericName[en_US]=Unique";
            output+=lnsep + "Icon=" + iconPath;
            output+=lnsep + "MimeType=";
            output+=lnsep + "Name=" + name;
            output+=lnsep + "Name[en_US]=" + name;
            output+=lnsep + "Path=" + appPath;
            output+=lnsep + "StartupNotify=true";
            output+=lnsep + "Terminal=false";
            output+=lnsep + "TerminalOptions=";
            output+=lnsep + "Type=Application";
            output+=lnsep + "X-DCOP-ServiceType=";
            output+=lnsep + "X-KDE-SubstituteUID=false";
            output+=lnsep + "X-KDE-Username=";
            
            FileOutputStream stream = new FileOutputStream(shortcut);
            // The text is written as ISO-8859-1 bytes through SERVER_ENCODING.
            stream.write(output.getBytes(SERVER_ENCODING));
            stream.close();
        }
        
        if(System.getProperty("os.name").contains("OS X"))
        {
            shortcut = new File(userhome + sep + "Desktop" + sep + name);
            // The command is passed as an array, so paths containing spaces stay single arguments.
            // ln fails if the link name already exists, which the exit-code check then reports.
            String[] cmd = {"ln", "-s", new File(appPath).getAbsolutePath(), shortcut.getAbsolutePath()};
            
            int exitCode = Runtime.getRuntime().exec(cmd).waitFor();
            if(exitCode != 0)
                throw new Exception("Unable to create shortcut error with exit code " + exitCode);
        }
        
        // chmod goes through RunProcess, which splits on spaces, so the shortcut path must not
        // contain one.
        if(shortcut != null)
            RunProcess("chmod 755 " + shortcut.getAbsolutePath());
        
        return shortcut;
    }
    
    /**
     * Returns eight groups in a fixed order. Each installPath is resourcePath or a subfolder of
     * it, such as excel, JDIC, UI, system, word, printing or ftp. The matching jarPath is
     * install_files/resources/ followed by the same subfolder.
     */
    public static ArrayList<InstallObject> GetSharedObjects(String resourcePath)
    {
        ArrayList<InstallObject> returnList = new ArrayList<InstallObject>();
        
        // The first group installs directly into resourcePath with no subfolder.
        InstallObject installObject = new InstallObject();
        installObject.description = "Resource Objects";
        installObject.installPath = resourcePath;
        installObject.jarPath = "install_files/resources/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,
                "UNIBASE_UPDATER.jar",                
                "GalreNoComp.jar",
                "sharedlibs.jar",
                "imageServer.jar");
        returnList.add(installObject);
        
        installObject = new InstallObject();
        installObject.description = "Excel Objects";
        // The separator comes from file.separator, while the classpath prefix always uses "/".
        installObject.installPath = resourcePath + sep + "excel";
        installObject.jarPath = "install_files/resources/excel/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,                
            "SOLDATIA.jar",
            "jxl.jar",
            "FontBox-0.1.0.jar",
            "PDFBox-0.7.3.jar",
            "bcmail-jdk14-132.jar",
            "bcprov-jdk14-132.jar",
            "junit.jar",
            "lucene-core-2.0.0.jar");
        returnList.add(installObject);
        
        installObject = new InstallObject();
        installObject.description = "JDIC Objects";
        // The subfolder name's case is kept exactly, because the folder and the resource prefix
        // must match on case-sensitive file systems.
        installObject.installPath = resourcePath + sep + "JDIC";
        installObject.jarPath = "install_files/resources/JDIC/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,                
            "jdic.jar",
            "jdic_native.jar",
            "jdic_stub.jar");
        returnList.add(installObject);
        
        installObject = new InstallObject();
        installObject.description = "UI Files";
        // The UI group has the longest list, so it takes the most copies when installed.
        installObject.installPath = resourcePath + sep + "UI";
        installObject.jarPath = "install_files/resources/UI/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,               
            "2dviewer.jar",
            "forms-1.1.0.jar",
            "jdom.jar",
            "jide-action.jar",
            "jide-beaninfo.jar",
            "jide-common.jar",
            "jide-common.jar",
            "jide-components.jar",        
            "jide-dashboard.jar",
            "jide-designer.jar",
            "jide-dialogs.jar",
            "jide-dock.jar",
            "jide-editor.jar",
            "jide-grids.jar",        
            "jide-pivot.jar",
            "jide-properties.jar",
            "jide-rss.jar",
            "jide-shortcut.jar",
            "swingx.jar",
            "TableLayout.jar",     
            "velocity-dep-1.4.jar",
            "xerces.jar");
        returnList.add(installObject);
        
        installObject = new InstallObject();
        installObject.description = "System Resources";
        // The system group holds the commons libraries.
        installObject.installPath = resourcePath + sep + "system";
        installObject.jarPath = "install_files/resources/system/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,                
            "RXTXcomm.jar",
            "commons-logging-1.1.jar",
            "registry.jar",
            "xerces.jar",
            "commons-httpclient.jar",
            "commons-httpcore.jar",
            "commons-io.jar",
            "commons-net.jar",
            "Piccolo.jar",
            "commons-codec.jar",
            "commons-csv.jar",
            "commons-email.jar",
            "commons-compress.jar",
            "commons-exec.jar");
        returnList.add(installObject);
        
        installObject = new InstallObject();
        installObject.description = "Word Export Files";
        installObject.installPath = resourcePath + sep + "word";
        installObject.jarPath = "install_files/resources/word/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,                
            "iText-2.1.7.jar",
            "iText-rtf-2.1.7.jar");
        returnList.add(installObject);
        
        installObject = new InstallObject();
        installObject.description = "PDF Export Files";
        // PDF export files go into a folder named printing, not pdf.
        installObject.installPath = resourcePath + sep + "printing";
        installObject.jarPath = "install_files/resources/printing/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,                
            "PDFOne.jar");
        returnList.add(installObject);
        
        installObject = new InstallObject();
        installObject.description = "FTP Files";
        // A single-jar group still gets its own subfolder and InstallObject.
        installObject.installPath = resourcePath + sep + "ftp";
        installObject.jarPath = "install_files/resources/ftp/";
        installObject.installFiles = new ArrayList<String>();
        Collections.addAll(installObject.installFiles,                
            "javaftpapi.jar");
        returnList.add(installObject);
        
        // Callers receive a new list on each call, so changes to it affect no other caller.
        return returnList;
    }
}
