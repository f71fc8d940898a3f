/*
 * Builds SWT grid layout data and layouts with short static calls. Some methods make a new
 * GridData; others set one field on a GridData they are given and return that same object, so they
 * nest: gdwhint( gdhfill(), 200 ) yields one GridData that fills horizontally and asks for a width
 * of 200.
 */
package oracle.eclipse.tools.common.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;

/**
 * Shorthands for building SWT grid layouts. The GridData methods return the
 * GridData they are given so that calls can be nested.
 */
public final class SwtUtil
{
    private SwtUtil()
    {
    }

    public static GridData gd()
    {
        return new GridData();
    }

    public static GridData gdfill()
    {
        // Fills the cell both ways and grabs extra space both ways, so the control grows with its
        // parent.
        return new GridData( SWT.FILL, SWT.FILL, true, true );
    }

    public static GridData gdhfill()
    {
        // Stretches across the cell but stays vertically centred; only extra width is grabbed.
        return new GridData( SWT.FILL, SWT.CENTER, true, false );
    }

    public static GridData gdhhint( final GridData gd, final int heightHint )
    {
        gd.heightHint = heightHint;
        // The argument itself is changed and returned.
        return gd;
    }

    public static GridData gdwhint( final GridData gd, final int widthHint )
    {
        gd.widthHint = widthHint;
        return gd;
    }

    public static GridData valign( final GridData gd, final int verticalAlignment )
    {
        gd.verticalAlignment = verticalAlignment;
        return gd;
    }

    public static GridData vspan( final GridData gd, final int verticalSpan )
    {
        gd.verticalSpan = verticalSpan;
        return gd;
    }

    public static GridLayout glayout( final int columns )
    {
        // false lets the columns take differing widths.
        return new GridLayout( columns, false );
    }

    public static GridLayout glayout( final int columns, final int marginWidth, final int marginHeight )
    {
        final GridLayout layout = glayout( columns );
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        return layout;
    }

    /**
     * Returns a system color; it must not be disposed.
     */
    public static Color color( final int swtColorId )
    {
        return Display.getDefault().getSystemColor( swtColorId );
    }
}
