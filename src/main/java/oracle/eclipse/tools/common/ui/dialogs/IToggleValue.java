package oracle.eclipse.tools.common.ui.dialogs;

/**
 * Interface for metadata enums that represent the selectable
 * Values for a toggle field.
 */
public interface IToggleValue {

    /**
     * Returns all values of the enum
     */
    public IToggleValue[] allValues();
    
    /**
     * A unique identifier for the IToggleValue
     */
    public String getTypeID();
    
    /**
     * Display String for the Combo Index
     */
    public String toDisplayString();

    /**
     * Represents the index of this IToggleValue as a ComboItem
     */
    public int toComboIndex();
    
    /**
     * Parses the IToggleValue from the toDisplayString version of the IToggleValue
     */
    public IToggleValue parse(String displayString);
    
    /**
     * Parse the IToggleValue from the index of a combo box item
     */
    public IToggleValue parseComboIndex(int index);

    /**
     * Parses from the index of the preference value, the index being
     * the index of this being in {@link IToggleValue#allValues()},
     * whereas toComboIndex determines the way a value is displayed.
     */
    public IToggleValue parseValueIndex(int index);    
}
