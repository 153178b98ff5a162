/*
 * Console front end for silent installs, implementing IConsoleOutput over the terminal. It prints
 * a banner and prerequisites, waits for Enter, runs Main.InstallFiles with itself as output sink,
 * then prints the completion status.
 */
package installer;

import base.IConsoleOutput;
import base.InstallObject;

import java.io.Console;

public class MainInstall implements IConsoleOutput
{
    private Console console;

    public MainInstall()
    {
        // System.console() is null without an interactive terminal, so silent mode must be run
        // from one.
        console = System.console();
        DisplayOutput("Silent Mode initiated");
    }

    public void DisplayOutput(String value)
    {
        // %n puts a line break before each message.
        console.printf("%n%s", value);
    }

    public void ShowError(String value, boolean fatal)
    {
        // Blocks until Enter; fatal errors then exit with status 0.
        console.readLine("An Error Occured\n%s\nPress <ENTER> key to continue", value);
        if(fatal)
            System.exit(0);
    }

    public void Process()
    {
        try
        {
            DisplayOutput("Installing "+ Main.ProductName+" - Version "+Main.version);
            try
            {
                InstallObject.CheckJava();
            }
            catch(Exception exc)
            {
                ShowError(exc.getMessage(), true);
            }
            DisplayOutput("For Browser Integration the Following is required to be pre-installed:" +
                            "\nlibgnome2-0" +
                            "\nPlease ensure that these Prereqs are installed first before continuing");
            DisplayOutput("Press <ENTER> to continue");
            console.readLine();
        }
        catch(Exception exc)
        {
            ShowError(exc.getMessage(), true);
            return;
        }

        try
        {
            Main.InstallFiles(this);
        }
        catch(Exception exc)
        {
            ShowError(InstallObject.StackTrace2String("There was an error Installing", exc), true);
        }
        // Reached only after a successful install, because install failures exit through the fatal
        // ShowError.
        console.readLine(Main.GetCompleteStatus() + "\nPress <ENTER> key to continue");
    }
}
