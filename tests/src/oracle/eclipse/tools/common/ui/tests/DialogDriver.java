/*
 * Helpers for tests that must answer modal dialogs. A DialogDriver is queued on the display before
 * the code that opens a dialog blocks; it then checks the open shells on display timers and hands
 * the first matching window to its action. The done, ran and failure fields carry that outcome
 * from the UI callback to the test's later verify or verifyNone, which turns it into an assertion.
 * The static helpers search a control tree and press buttons or select table rows by sending SWT
 * Selection events.
 */
package oracle.eclipse.tools.common.ui.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;

/**
 * Drives a modal dialog: scheduled before it opens, it waits (15 s at most) for a visible window the filter accepts,
 * runs the action on it and closes its shell if the action fails.
 */
final class DialogDriver implements Runnable
{
    static final String OK = "OK";
    private final Predicate< Window > filter;
    private final Consumer< Window > action;
    /**
     * ticks counts the polls that found nothing. done stops further polling, whether after a
     * match, a timeout or verify. ran records that the action was started, and failure holds what
     * it threw.
     */
    private int ticks;
    private boolean done;
    private boolean ran;
    private Throwable failure;

    private DialogDriver( final Predicate< Window > filter, final Consumer< Window > action )
    {
        this.filter = filter;
        this.action = action;
    }

    /**
     * asyncExec runs the first check once the event loop turns, which for a modal dialog is inside
     * its open call.
     */
    static DialogDriver drive( final Predicate< Window > filter, final Consumer< Window > action )
    {
        final DialogDriver driver = new DialogDriver( filter, action );
        Display.getDefault().asyncExec( driver );
        return driver;
    }

    /** Opens the dialog, drives it with the action and returns its return code. */
    static int open( final Window dialog, final Consumer< Window > action )
    {
        // The dialog is matched by identity. verify runs after open returns, so a failed action or
        // a dialog that never appeared becomes an AssertionError.
        final DialogDriver driver = drive( w -> w == dialog, action );
        final int code = dialog.open();
        driver.verify();
        return code;
    }

    static DialogDriver drive( final Class< ? > type, final Consumer< Window > action )
    {
        // isInstance also accepts subclasses of type.
        return drive( type::isInstance, action );
    }

    public void run()
    {
        // Once done is set, later timer runs do nothing, so a stopped driver never acts on another
        // dialog.
        if( done )
        {
            return;
        }
        for( final Shell shell : Display.getDefault().getShells() )
        {
            // JFace windows store themselves as their shell's data, which is how the shell is
            // mapped back to its Window.
            if( shell.isVisible() && shell.getData() instanceof Window && filter.test( (Window) shell.getData() ) )
            {
                // Both flags are set before the action runs, so a nested pass through this method
                // during the action returns early.
                done = ran = true;
                try
                {
                    action.accept( (Window) shell.getData() );
                }
                catch( final Throwable e )
                {
                    // Catching Throwable keeps assertion errors out of the event loop, and closing
                    // the shell lets the blocked open call return.
                    failure = e;
                    if( ! shell.isDisposed() )
                    {
                        shell.close();
                    }
                }
                return;
            }
        }
        // 150 polls at 100 ms give the 15 s limit. The timer scheduled on the last poll still
        // fires but returns at once because done is set.
        done = ++ticks >= 150;
        Display.getDefault().timerExec( 100, this );
    }

    DialogDriver await()
    {
        spin( () -> done );
        return this;
    }

    void verify()
    {
        // Setting done stops any pending polls. Passing a Throwable to AssertionError makes it the
        // cause.
        done = true;
        if( failure != null || ! ran )
        {
            throw new AssertionError( ran ? failure : "no dialog opened" );
        }
    }

    void verifyNone()
    {
        done = true;
        if( ran )
        {
            throw new AssertionError( "a dialog opened" );
        }
    }

    static void spin( final BooleanSupplier until )
    {
        final Display display = Display.getDefault();
        // Gives up after 20 s. When no event is pending, a 20 ms empty timer wakes sleep so the
        // condition is checked again.
        for( long end = System.currentTimeMillis() + 20000; ! until.getAsBoolean() && System.currentTimeMillis() < end; )
        {
            if( ! display.readAndDispatch() )
            {
                display.timerExec( 20, () -> {} );
                display.sleep();
            }
        }
    }

    static Shell shell()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Searches depth first with parents before children and includes root itself.
     */
    static < T extends Widget > List< T > find( final Control root, final Class< T > type, final Predicate< T > test )
    {
        final List< T > found = new ArrayList<>();
        if( type.isInstance( root ) && test.test( type.cast( root ) ) )
        {
            found.add( type.cast( root ) );
        }
        if( root instanceof Composite )
        {
            for( final Control child : ( (Composite) root ).getChildren() )
            {
                found.addAll( find( child, type, test ) );
            }
        }
        return found;
    }

    static < T extends Widget > T first( final Window window, final Class< T > type )
    {
        // Throws IndexOutOfBoundsException when the window holds no widget of that type.
        return find( window.getShell(), type, t -> true ).get( 0 );
    }

    static List< String > items( final Window window )
    {
        return Arrays.stream( first( window, Table.class ).getItems() ).map( TableItem::getText ).toList();
    }

    static void select( final Table table, final int... indices )
    {
        table.setSelection( indices );
        // setSelection sends no event, so Selection is fired explicitly for the table's listeners.
        table.notifyListeners( SWT.Selection, new Event() );
    }

    static Button button( final Control root, final String label )
    {
        // A button matches when its text without "&" or its tooltip equals the label. get(0)
        // throws when none matches.
        return find( root, Button.class,
            b -> label.equals( b.getText().replace( "&", "" ) ) || label.equals( b.getToolTipText() ) ).get( 0 );
    }

    static void press( final Window window, final String label )
    {
        // The label is stripped of "&" too, so "&OK" and "OK" find the same button.
        click( button( window.getShell(), label.replace( "&", "" ) ) );
    }

    static void click( final Button button )
    {
        // Check buttons are only ever set on, never cleared, before Selection is fired, so
        // pressing one twice leaves it selected.
        if( ( button.getStyle() & SWT.CHECK ) != 0 )
        {
            button.setSelection( true );
        }
        button.notifyListeners( SWT.Selection, new Event() );
    }
}
