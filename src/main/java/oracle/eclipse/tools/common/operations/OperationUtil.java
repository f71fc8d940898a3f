package oracle.eclipse.tools.common.operations;

public final class OperationUtil
{
    private static boolean _dialogsEnabled = true;

    private OperationUtil()
    {
    }

    /**
     * @return whether configurators may open dialogs to let the user choose operations
     */
    public static boolean areDialogsEnabled()
    {
        return _dialogsEnabled;
    }

    /**
     * Turns operation dialogs off, e.g. for headless or automated runs.
     */
    public static void setDialogsEnabled( final boolean enabled )
    {
        _dialogsEnabled = enabled;
    }
}
