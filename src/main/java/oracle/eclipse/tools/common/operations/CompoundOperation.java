package oracle.eclipse.tools.common.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A compound operation in which every added operation is selected.
 */
public class CompoundOperation implements ICompoundOperation
{
    private final String _label;
    private final List< IOperation > _operations = new ArrayList< IOperation >();

    public CompoundOperation( final String label )
    {
        _label = label;
    }

    /**
     * Creates a compound operation of the given operations (e.g. the result of a selection dialog).
     */
    public CompoundOperation( final String label, final Object[] operations )
    {
        this( label );

        for( final Object operation : operations )
        {
            add( (IOperation) operation );
        }
    }

    public String getLabel()
    {
        return _label;
    }

    public void add( final IOperation operation )
    {
        _operations.add( operation );
    }

    public List< IOperation > getOperationList()
    {
        return Collections.unmodifiableList( _operations );
    }

    public List< IOperation > getSelectedOperationList()
    {
        return getOperationList();
    }
}
