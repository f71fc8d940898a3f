package oracle.eclipse.tools.common.operations;

public interface IOperation
{
    /**
     * @return the label shown to the user for this operation
     */
    public String getLabel();
}
