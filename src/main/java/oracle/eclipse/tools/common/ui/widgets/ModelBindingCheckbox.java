package oracle.eclipse.tools.common.ui.widgets;

import oracle.eclipse.tools.common.ui.util.SwtUtil;
import oracle.eclipse.tools.common.util.IModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A checkbox that can be bound to a model property in support of rapid
 * development.
 */
public final class ModelBindingCheckbox
        extends EnhancedComposite
        implements IModelBindingWidget
{
        /**
         * Creates a checkbox, based on given settings.
         * 
         * @param parent
         *            The parent for the checkbox
         */
        public ModelBindingCheckbox( final Composite parent )
        {
            super( parent, SWT.NONE );
            this.setLayout( SwtUtil.glayout( 1, 0, 0 ) );
            this.checkbox = new Button( this, SWT.CHECK );
            this.checkbox.setLayoutData( SwtUtil.gdhfill() );
        }
        
        /**
         * Sets the label text of the checkbox.
         * 
         * @param labelText the label text of the checkbox
         */
        public void setText( final String labelText )
        {
            this.checkbox.setText( labelText );
        }
        
        /**
         * Gets the selection value of the checkbox.
         * 
         * @return the selection value of the checkbox
         */
        public boolean getSelection()
        {
            return this.checkbox.getSelection();
        }
        
        /**
         * Sets the selection value of the checkbox.
         */
        public void setSelection( final boolean value )
        {
            this.checkbox.setSelection( value );
        }
        
        /**
         * Adds a selection listener to the checkbox.
         * 
         * @param listener the listener
         */
        public void addSelectionListener( final SelectionListener listener )
        {
            this.checkbox.addSelectionListener( listener );
        }
        
        /**
         * Removes the selection listener from the checkbox.
         * 
         * @param listener the listener
         */
        public void removeSelectionListener( final SelectionListener listener )
        {
            this.checkbox.removeSelectionListener( listener );
        }

        @Override
        public void bind( final IModel model, final String property )
        {
            // Binds the inner button. The static overload lets any plain checkbox Button be bound
            // the same way.
            ModelBindingCheckbox.bind(this.checkbox, model, property);
        }
        
        /**
         * The property must always hold a non-null Boolean, because the value is cast and unboxed
         * both at bind time and on every change.
         */
        public static void bind( final Button checkbox, final IModel model, final String property )
        {
            final IModel.IListener modelListener = new IModel.IListener()
            {
                public void propertyChanged( final String p, final Object oldVal, final Object newVal )
                {
                    // The listener is registered with no property filter, so it receives every
                    // property change and ignores all but the bound one.
                    if( p.equals( property ) )
                    {
                        checkbox.setSelection( (Boolean) newVal );
                    }
                }
            };
            
            model.addListener( modelListener, new String[] {} );
            
            // Sets the initial state before the selection listener is added. Calling setSelection
            // does not raise a selection event in any case.
            checkbox.setSelection( (Boolean) model.getProperty( property ) );
            checkbox.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( final SelectionEvent e ) 
                {
                    // Only user clicks reach this listener, so model-driven updates do not write
                    // back to the model.
                    model.setProperty( property, checkbox.getSelection());
                }
            } );

            // The dispose listener is attached to the button itself, so static bindings on plain
            // buttons are also released.
            checkbox.addDisposeListener( new DisposeListener()
            {
                public void widgetDisposed( final DisposeEvent event )
                {
                    model.removeListener( modelListener );
                }
            } );
        }
        
        private final Button checkbox;
}
