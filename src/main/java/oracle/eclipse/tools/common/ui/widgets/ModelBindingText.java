/*
 * Wraps a single Text in a composite and keeps its contents in two-way sync with one named
 * property of an IModel. The static bind does the work, so a bare Text can be bound too: model
 * changes are written into the text, user edits are written back as Strings, and the model
 * listener is removed when the text is disposed.
 */
package oracle.eclipse.tools.common.ui.widgets;

import oracle.eclipse.tools.common.ui.util.SwtUtil;
import oracle.eclipse.tools.common.util.IModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text box that can be bound to a model property in support of rapid
 * development.
 */
public final class ModelBindingText extends EnhancedComposite implements
        IModelBindingWidget
{
    public ModelBindingText( final Composite parent, final int style )
    {
        super( parent, SWT.NONE );
        this.setLayout( SwtUtil.glayout( 1, 0, 0 ) );
        this.textBox = new Text( this, style );
        this.textBox.setLayoutData( SwtUtil.gdhfill() );
    }

    public Text getTextWidget()
    {
        return this.textBox;
    }

    public String getText()
    {
        return this.textBox.getText();
    }

    public void setText( final String value )
    {
        this.textBox.setText( value );
    }

    public void setForeground( final Color value )
    {
        this.textBox.setForeground( value );
    }

    @Override
    public void bind( final IModel model, final String property )
    {
        ModelBindingText.bind( this.textBox, model, property );
    }

    public static void bind( final Text textBox, final IModel model, final String property )
    {
        // The listener is registered with an empty property array and filters by name itself,
        // ignoring changes to any other property.
        final IModel.IListener modelListener = new IModel.IListener()
        {
            public void propertyChanged( final String p, final Object o, final Object n )
            {
                if( p.equals( property ) )
                {
                    final String val = ModelBindingText.toString( n );
                    
                    // Setting the text only when it differs avoids a redundant setText and the
                    // ModifyEvent that would send the same value back through the write-back
                    // listener.
                    if( !textBox.getText().equals( val ) )
                    {
                        textBox.setText( val );
                    }
                }
            }
        };

        model.addListener( modelListener, new String[] {} );

        // This initial copy runs before the modify listener is attached, so it does not echo back
        // into the model; a null property shows as an empty string.
        textBox.setText( toString( model.getProperty( property ) ) );
        
        // read-only text boxes never write back to the model
        if( ( textBox.getStyle() & SWT.READ_ONLY ) == 0 )
        {
            textBox.addModifyListener( new ModifyListener()
            {
                public void modifyText( final ModifyEvent e )
                {
                    // The model always receives the String text, so a property that held, say, the
                    // Integer 5 becomes the String "5" after the first edit.
                    model.setProperty( property, textBox.getText() );
                }
            } );
        }

        textBox.addDisposeListener( new DisposeListener()
        {
            public void widgetDisposed( final DisposeEvent event )
            {
                model.removeListener( modelListener );
            }
        } );
    }
    
    public void addModifyListener( final ModifyListener listener )
    {
        this.textBox.addModifyListener( listener );
    }

    public void removeModifyListener( final ModifyListener listener )
    {
        this.textBox.removeModifyListener( listener );
    }
    
    private final static String toString( final Object object )
    {
        return object == null ? "" : object.toString();
    }
    
    private final Text textBox;
};
