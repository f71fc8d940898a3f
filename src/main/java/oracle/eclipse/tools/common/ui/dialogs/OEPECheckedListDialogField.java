/*
 * Turns a checked-list dialog field's two extra buttons into image buttons with tooltips, and lays
 * out the list and the button box side by side in a grid. The constructor makes index 0 the
 * check-all button and index 1 the uncheck-all button. doFillIntoGrid then walks the button box's
 * children in order, giving each Button the image and tooltip at its position.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import oracle.eclipse.tools.common.ui.CommonImages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An extension of {@link CheckedListDialogField} to accommodate the
 * select and deselect all buttons as image buttons.
 */
public class OEPECheckedListDialogField extends CheckedListDialogField
{
    /**
     * Two empty labels make the superclass create two buttons. Their count must match
     * btnImageDescs and btnTooltips, because doFillIntoGrid indexes those arrays by button order.
     */
    private static String[] customButtonLabels = {
            "", //$NON-NLS-1$
            "" }; //$NON-NLS-1$

    private static ImageDescriptor[] btnImageDescs = {
            CommonImages.DESC_BUTTON_SELECT_ALL,
            CommonImages.DESC_BUTTON_DESELECT_ALL };
    private static String[] btnTooltips = {"Select All", "Deselect All"};
    
    public OEPECheckedListDialogField(final IListAdapter adapter,
            final ILabelProvider lprovider)
    {
        super(adapter, customButtonLabels, lprovider);
        setCheckAllButtonIndex(0);
        setUncheckAllButtonIndex(1);
    }

    @Override
    public int getNumberOfControls()
    {
        // One less than the superclass reports, matching the two controls (list and button box)
        // that doFillIntoGrid returns.
        return super.getNumberOfControls() - 1;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings ("boxing")
    @Override
    public Control[] doFillIntoGrid(final Composite parent,
            final int nColumns)
    {
        assertEnoughColumns(nColumns);

        Control list = getListControl(parent);
        GridData gd = new GridData(); 
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        // The list spans every column but the last; for example, nColumns 3 gives a span of 2,
        // leaving one column for the buttons.
        gd.horizontalSpan = nColumns - 1;
        list.setLayoutData(gd);

        Composite buttons = getButtonBox(parent);
        gd = new GridData();
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalSpan = 1;
        buttons.setLayoutData(gd);

        // i counts only Button children, so the box must hold no more buttons than the two arrays
        // have entries.
        int i = 0;
        for (Control c : buttons.getChildren())
        {
            if (c instanceof Button)
            {
                ((Button)c).setImage(CommonImages.createImage(btnImageDescs[i]));
                c.setToolTipText(btnTooltips[i]);
                GridData bgd = (GridData)c.getLayoutData();
                bgd.horizontalAlignment =  GridData.BEGINNING;
                // Resetting widthHint lets each image button take its natural width instead of any
                // hint already on its layout data.
                bgd.widthHint = SWT.DEFAULT;
                c.setLayoutData(bgd);
                i++;
            }
        }
        
        return new Control[] { list, buttons };
    }
}
