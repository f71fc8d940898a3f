package oracle.eclipse.tools.common.ui.util;

import oracle.eclipse.tools.common.ui.systemresources.ColorKey;
import oracle.eclipse.tools.common.ui.systemresources.CursorKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

/**
 * This interface contains constants to be used by hyperlink implementations for 
 * a consistent look and feel.
 */
public interface LinkConstants
{
    /**
     * The cursors and colors come from the shared resource registry, so first access needs a
     * running workbench. Callers must not dispose them, since these fields keep the same
     * instances.
     */
    public static final Cursor ARROW_CURSOR = new CursorKey(SWT.CURSOR_ARROW).getCursor();
    public static final Cursor HAND_CURSOR  = new CursorKey(SWT.CURSOR_HAND).getCursor();

    public static final Color VISISTED_LINK_COLOR   = new ColorKey(119, 112, 0).getColor();
    public static final Color UN_VISISTED_LINK_COLOR = new ColorKey(0, 85, 171).getColor(); // blue
}
