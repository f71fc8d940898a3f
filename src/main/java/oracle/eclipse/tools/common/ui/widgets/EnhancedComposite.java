package oracle.eclipse.tools.common.ui.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * A base class for composite widgets that wrap other controls so that they can
 * be handled like a single control.
 */
public abstract class EnhancedComposite extends Composite
{
    public EnhancedComposite( final Composite parent, final int style )
    {
        super( parent, style );
    }
}
