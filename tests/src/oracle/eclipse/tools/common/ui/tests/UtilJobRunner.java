package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Runs work on a job while the UI thread answers each dialog it opens with the next answer (then
 * closes any further dialog); the title and first text field of each dialog go to <code>seen</code>.
 */
final class UtilJobRunner
{
    private UtilJobRunner()
    {
    }

    @SafeVarargs
    static <T> T run( final Callable<T> work, final List<String> seen, final Consumer<Shell>... answers )
        throws Exception
    {
        final Display display = Display.getCurrent();
        final List<Shell> before = Arrays.asList( display.getShells() );
        final Object[] result = new Object[ 2 ];
        final Job job = Job.create( "util test", monitor -> {
            try
            {
                result[ 0 ] = work.call();
            }
            catch( final Exception e )
            {
                result[ 1 ] = e;
            }
            return Status.OK_STATUS;
        } );
        final int[] next = { 0 };
        final Runnable poll = new Runnable()
        {
            public void run()
            {
                for( final Shell shell : display.getShells() )
                {
                    if( !before.contains( shell ) && shell.isVisible() && shell.getData( "answered" ) == null )
                    {
                        shell.setData( "answered", Boolean.TRUE );
                        final List<Text> texts = find( shell, Text.class );
                        seen.add( shell.getText() + "|" + ( texts.isEmpty() ? "" : texts.get( 0 ).getText() ) );
                        if( next[ 0 ] < answers.length )
                        {
                            answers[ next[ 0 ]++ ].accept( shell );
                        }
                        else
                        {
                            shell.close();
                        }
                    }
                }
                if( job.getResult() == null )
                {
                    display.timerExec( 100, this );
                }
            }
        };
        job.schedule();
        display.timerExec( 100, poll );
        final long end = System.currentTimeMillis() + 30000;
        while( job.getResult() == null && System.currentTimeMillis() < end )
        {
            if( !display.readAndDispatch() )
            {
                display.sleep();
            }
        }
        if( job.getResult() == null )
        {
            for( final Shell shell : display.getShells() )
            {
                if( !before.contains( shell ) )
                {
                    shell.close();
                }
            }
            fail( "the work did not end; dialogs seen: " + seen );
        }
        if( result[ 1 ] != null )
        {
            throw (Exception) result[ 1 ];
        }
        @SuppressWarnings( "unchecked" )
        final T value = (T) result[ 0 ];
        return value;
    }

    /** An answer: fills the dialog's text fields in order, sets its check box, presses the button. */
    static Consumer<Shell> answer( final Boolean check, final String button, final String... texts )
    {
        return shell -> {
            final List<Text> fields = find( shell, Text.class );
            for( int i = 0; i < texts.length; i++ )
            {
                fields.get( i ).setText( texts[ i ] );
            }
            for( final Button b : find( shell, Button.class ) )
            {
                if( check != null && ( b.getStyle() & SWT.CHECK ) != 0 )
                {
                    b.setSelection( check );
                    b.notifyListeners( SWT.Selection, new Event() );
                }
            }
            press( shell, button, 20 );
        };
    }

    /** Presses the button once it is enabled (the dialog may enable it later); closes the shell if it never is. */
    private static void press( final Shell shell, final String label, final int tries )
    {
        for( final Button b : find( shell, Button.class ) )
        {
            if( label.equals( b.getText() ) && b.isEnabled() )
            {
                b.notifyListeners( SWT.Selection, new Event() );
                return;
            }
        }
        if( tries == 0 )
        {
            shell.close();
        }
        else
        {
            shell.getDisplay().timerExec( 100, () -> press( shell, label, tries - 1 ) );
        }
    }

    static <C extends Control> List<C> find( final Control control, final Class<C> type )
    {
        final List<C> found = new java.util.ArrayList<>();
        if( type.isInstance( control ) )
        {
            found.add( type.cast( control ) );
        }
        if( control instanceof Composite )
        {
            for( final Control child : ( (Composite) control ).getChildren() )
            {
                found.addAll( find( child, type ) );
            }
        }
        return found;
    }
}
