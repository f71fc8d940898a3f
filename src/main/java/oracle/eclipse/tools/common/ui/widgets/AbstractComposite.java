package oracle.eclipse.tools.common.ui.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * An abstract superclass for composite widgets, to add common SWT features, such
 * as convenience methods for sizing widgets when up and running.
 */
public abstract class AbstractComposite extends Composite
{
    /**
     * Creates a composite and prepares it for use, given a parent and a SWT
     * style.
     * 
     * @param parent The desired parent for the composite
     * @param style The desired style
     */
    public AbstractComposite( Composite parent, int style )
    {
        // Font metrics are read once, with the dialog font, and reused for every DLU conversion;
        // changing the font later does not update them.
        super( parent, style );
        final GC gc = new GC( this );
        gc.setFont( JFaceResources.getDialogFont() );
        this.fontMetrics = gc.getFontMetrics();
        // A GC holds a native resource, so it is released as soon as the metrics have been read.
        gc.dispose();
    }

    /**
     * Gives the button a width of at least 61 horizontal dialog units, and wider if its label
     * needs more room.
     */
    protected final void setButtonLayoutData( final Button button )
    {
        final GridData layout = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
        // One horizontal DLU is a quarter of the average character width. With an average width of
        // 7 pixels this is (7 * 61 + 2) / 4 = 107 pixels.
        final int standardWidth = convertHorizontalDLUsToPixels( 61 );
        final Point minSize = button.computeSize( SWT.DEFAULT, SWT.DEFAULT, true );
        layout.widthHint = Math.max( standardWidth, minSize.x );
        button.setLayoutData( layout );
    }

    protected final int convertHorizontalDLUsToPixels( final int dlus )
    {
        return Dialog.convertHorizontalDLUsToPixels( this.fontMetrics, dlus );
    }

    private final FontMetrics fontMetrics;

}
