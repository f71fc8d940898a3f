/*
 * Asks the user to confirm overwriting files. show keeps only the given files that exist, sorted
 * by the TreeSet's File ordering, and returns true without any UI when none remain. Otherwise it
 * opens a resizable dialog listing their absolute paths next to a question icon and reports
 * whether OK was pressed. The constructor is private, so show is the only way in.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import static oracle.eclipse.tools.common.ui.util.SwtUtil.gd;
import static oracle.eclipse.tools.common.ui.util.SwtUtil.gdfill;
import static oracle.eclipse.tools.common.ui.util.SwtUtil.gdhfill;
import static oracle.eclipse.tools.common.ui.util.SwtUtil.gdhhint;
import static oracle.eclipse.tools.common.ui.util.SwtUtil.valign;
import static oracle.eclipse.tools.common.ui.util.SwtUtil.vspan;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.util.MutableReference;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public final class OverwriteFilesDialog extends Dialog
{
    private static final class Resources extends NLS
    {
        public static String dialogTitle;
        public static String dialogMessage;

        static
        {
            NLS.initializeMessages( OverwriteFilesDialog.class.getName(), Resources.class );
        }
    }

    private final Set< File > files;

    /**
     * Example: given files a, b and c where only b and a exist, the dialog lists a then b; the
     * result is true on OK and false on cancel or close.
     */
    public static boolean show( final Shell shell, final Set< File > files )
    {
        final Set< File > sortedAndFiltered = new TreeSet< File >();

        for( File f : files )
        {
            if( f.exists() )
            {
                sortedAndFiltered.add( f );
            }
        }

        // Nothing would be overwritten, so no prompt is needed and the call counts as consent.
        if( sortedAndFiltered.isEmpty() )
        {
            return true;
        }

        final OverwriteFilesDialog dialog = new OverwriteFilesDialog( shell, sortedAndFiltered );

        if( dialog.open() == Window.OK )
        {
            return true;
        }

        return false;
    }

    private OverwriteFilesDialog( final Shell shell,
                                  final Set< File > files )
    {
        super( shell );
        this.files = files;
        // RESIZE is added to the inherited style so the user can enlarge the file list.
        this.setShellStyle( this.getShellStyle() | SWT.RESIZE );
    }

    @Override
    protected void configureShell( final Shell shell )
    {
        super.configureShell( shell );
        shell.setText( Resources.dialogTitle );
    }

    @Override
    protected Control createDialogArea( final Composite parent )
    {
        // initialize page metrics
        initializeDialogUnits( parent );

        // create the composite
        final GridLayout layout = new GridLayout();
        // There are two columns: the icon sits in the first, spanning two rows, and the message
        // sits above the list in the second. The vertical margin is 1.5 times the 7-DLU pixel
        // value, and the column gap is twice the 4-DLU value.
        layout.numColumns = 2;
        layout.marginHeight = convertVerticalDLUsToPixels( 7 ) * 3 / 2;
        layout.marginWidth = convertHorizontalDLUsToPixels( 7 );
        layout.verticalSpacing = convertVerticalDLUsToPixels( 4 );
        layout.horizontalSpacing = convertHorizontalDLUsToPixels( 4 ) * 2;
        layout.makeColumnsEqualWidth = false;

        final Composite composite = new Composite( parent, SWT.NONE );
        composite.setLayoutData( gdfill() );
        composite.setLayout( layout );

        // create image
        final Image image = getQuestionImage();

        final Label imageLabel = new Label( composite, SWT.NONE );
        // The image background is set to the label's background so the icon blends with the
        // dialog.
        image.setBackground( imageLabel.getBackground() );
        imageLabel.setImage( image );
        // The icon spans both rows of the first column and stays at the top.
        imageLabel.setLayoutData( valign( vspan( gd(), 2 ), SWT.BEGINNING ) );

        // create message
        final Label label = new Label( composite, SWT.WRAP );
        label.setLayoutData( gdhfill() );
        label.setText( Resources.dialogMessage );

        // create list of files
        final List list = new List( composite, SWT.BORDER | SWT.V_SCROLL );
        // The list fills the remaining space, with a height hint of 100 pixels.
        list.setLayoutData( gdhhint( gdfill(), 100 ) );

        for( File f : this.files )
        {
            list.add( f.getAbsolutePath() );
        }

        return composite;
    }

    private Image getQuestionImage()
    {
        return getSwtImage( SWT.ICON_QUESTION );
    }

    /**
     * The display is found from the dialog's own shell, which is null before creation, then from
     * the parent shell, then from the current thread. The system image is read inside syncExec so
     * the lookup runs on that display's thread.
     */
    private Image getSwtImage( final int imageID )
    {
        Shell shell = this.getShell();

        if( shell == null )
        {
            shell = this.getParentShell();
        }

        final Display display;

        if( shell == null )
        {
            display = Display.getCurrent();
        }
        else
        {
            display = shell.getDisplay();
        }

        final MutableReference< Image > imageRef = new MutableReference< Image >();

        display.syncExec
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    imageRef.set( display.getSystemImage( imageID ) );
                }
            }
        );

        return imageRef.get();
    }
}
