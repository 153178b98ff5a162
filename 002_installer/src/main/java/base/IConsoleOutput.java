package base;

/**
 * Where the installer reports what it does: the wizard's progress screen or the
 * console of a silent install
 */
public interface IConsoleOutput
{
    public void DisplayOutput(String value);

    /**
     * The installer test collects every value passed here and expects none.
     */
    public void ShowError(String value, boolean fatal);
}
