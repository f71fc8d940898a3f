package oracle.eclipse.tools.common.operations;

/**
 * An operation that does nothing, e.g. what remains to run when the user cancels.
 */
public class NullOperation implements IOperation
{
    public String getLabel()
    {
        return ""; //$NON-NLS-1$
    }
}
