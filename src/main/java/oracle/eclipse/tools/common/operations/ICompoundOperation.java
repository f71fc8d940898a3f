package oracle.eclipse.tools.common.operations;

import java.util.List;

/**
 * An operation made of other operations, of which the user may select a part.
 */
public interface ICompoundOperation extends IOperation
{
    public void add( IOperation operation );

    /**
     * @return all the operations, in the order they were added
     */
    public List< IOperation > getOperationList();

    /**
     * @return the operations selected to run
     */
    public List< IOperation > getSelectedOperationList();
}
