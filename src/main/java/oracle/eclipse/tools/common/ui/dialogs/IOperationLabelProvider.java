package oracle.eclipse.tools.common.ui.dialogs;

import oracle.eclipse.tools.common.operations.IOperation;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * An extension of {@link LabelProvider} that uses {@link IOperation} 's label
 */
public class IOperationLabelProvider extends LabelProvider
{

    /**
     * Returns the label of the IOperation
     */
    @Override
    public String getText(final Object element) {

        // Every element in the viewer must be an IOperation. Any other element throws instead of
        // getting a label.
        if (!(element instanceof IOperation)) {
            throw new IllegalArgumentException(
                    "Argument is expected to be an IOperation"); //$NON-NLS-1$
        }
        // Return the label of the operation
        final IOperation operation = (IOperation) element;
        return operation.getLabel();
    }
}
