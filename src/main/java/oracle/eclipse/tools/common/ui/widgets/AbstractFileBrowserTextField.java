package oracle.eclipse.tools.common.ui.widgets;

import java.io.File;

import oracle.eclipse.tools.common.util.IModel;
import oracle.eclipse.tools.common.util.ObjectUtil;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field with a file browser button, for choosing files and directories.
 */
public abstract class AbstractFileBrowserTextField extends AbstractComposite
        implements IModelBindingWidget
{
    /**
     * Creates a file browser, based on given settings.
     * 
     * @param parent
     *            The parent composite for the file browser
     * @param style
     *            The SWT styles for the file browser
     */
    public AbstractFileBrowserTextField( final Composite parent, final int style )
    {
        super( parent, style );
        
        {
            final GridLayout layout = new GridLayout( 2, false );
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            this.setLayout( layout );
        }
        
        this.text = new Text( this, SWT.BORDER );
        this.text.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        
        this.button = new Button( this, SWT.NONE );
        this.button.setText( AbstractFileBrowserTextField.Resources.browseLabel );
        super.setButtonLayoutData( this.button );
        
        this.button.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( final SelectionEvent event )
            {
                AbstractFileBrowserTextField.this.browseButtonPressed();
            }
        } );
    }
    
    /**
     * Gets the resolved form of the contents of the file browser.
     * 
     * @return The file corresponding to the contents of the file browser
     */
    public File getFile()
    {
        // Empty or whitespace-only text means "no file". Any other text is used untrimmed, so " a
        // " gives the file " a ".
        if( this.text.getText().trim().length() == 0 )
        {
            return null;
        }
        
        return new File( this.text.getText() );
    }
    
    /**
     * Specifies the file that should be represented in the file browser.
     * 
     * @param newValue
     *            The file value to be set in the file browser
     */
    public void setFile( final File newValue )
    {
        // Setting the text only when the value differs keeps the model listener and the text
        // modify listener from echoing each other's updates.
        if( !ObjectUtil.equals( newValue, this.getFile() ) )
        {
            if( newValue == null )
            {
                this.text.setText( "" ); //$NON-NLS-1$
            }
            else
            {
                this.text.setText( newValue.getPath() );
            }
        }
    }

    @Override
    public void setEnabled( final boolean isEnabled )
    {
        super.setEnabled( isEnabled );
        this.text.setEnabled( isEnabled );
        this.button.setEnabled( isEnabled );
    }

    /**
     * A method to add modify listeners to a file browser, so that additional
     * behavior can be attached to the file browser when the contents of the
     * browser change.
     * 
     * @param modifyListener The listener to add to the file browser
     */
    public void addModifyListener( final ModifyListener modifyListener )
    {
        this.text.addModifyListener( modifyListener );
    }

    @Override
    public void bind( final IModel model, final String property )
    {
        // This listener is registered for the bound property only. It expects a File or null.
        final IModel.IListener modelListener = new IModel.IListener()
        {
            public void propertyChanged( final String p, final Object o, final Object n )
            {
                AbstractFileBrowserTextField.this.setFile( (File) n );
            }
        };
        
        model.addListener( modelListener, new String[] { property } );
        
        // Every edit, including one made by setFile, writes the current file or null back to the
        // model.
        this.text.addModifyListener( new ModifyListener()
        {
            public void modifyText( final ModifyEvent event )
            {
                model.setProperty( property,
                                   AbstractFileBrowserTextField.this.getFile() );
            }
        } );
        
        // Detaches from the model when the widget is disposed, so the model keeps no reference to
        // a disposed control.
        this.addDisposeListener( new DisposeListener()
        {
            public void widgetDisposed( final DisposeEvent event )
            {
                model.removeListener( modelListener );
            }
        } );
        
        // Runs after both listeners are in place, so the initial value also fires the modify
        // listener and is written back to the model.
        this.setFile( (File) model.getProperty( property ) );
    }

    /**
     * Subclasses should override this method to open a browse dialog, and put
     * the dialog's result into the text field.
     * <p>
     * This method will be called when the browse button is pressed.
     */
    protected abstract void browseButtonPressed();

    /**
     * Subclasses write dialog results straight into this field, which triggers the same modify
     * listeners as typing.
     */
    protected final Text text;
    private final Button button;
    
    private final static class Resources extends NLS
    {
        public static String browseLabel;
        
        static
        {
            // The browse label is loaded from a message bundle named after this class.
            NLS.initializeMessages( AbstractFileBrowserTextField.class.getName(),
                                    Resources.class );
        }
    }

}
