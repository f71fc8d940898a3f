package oracle.eclipse.tools.common.operations;

/**
 * Decides which operations of a compound operation run, for example by asking the user.
 */
public interface ICompoundOperationConfigurator
{
    /**
     * @return the compound operation to run in place of the given one
     */
    public ICompoundOperation configure( ICompoundOperation compoundOperation );
}
