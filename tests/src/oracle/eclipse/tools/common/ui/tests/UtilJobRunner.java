/*
 * Runs a piece of work on a Job while the calling UI thread keeps dispatching events, so dialogs
 * the work opens can be answered. Every 100 ms a poll timer looks for visible shells that were not
 * open before the call. It marks each one as answered, logs its title and first text field, and
 * passes it to the next answer, or closes it. The loop ends when the job has a result or after 30
 * seconds. The poll then stops, and a timeout closes the new shells and fails. An exception from
 * the work is rethrown on the calling thread; otherwise its return value is returned.
 */
package oracle.eclipse.tools.common.ui.tests;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Assertions;

/**
 * Runs work on a job; a UI timer answers each dialog it opens with the next answer (or closes it) and
 * adds "title|first text" to <code>seen</code>.
 */
final class UtilJobRunner
{
    @SafeVarargs
    @SuppressWarnings( "unchecked" )
    static <T> T run( final Callable<T> work, final List<String> seen, final Consumer<Shell>... answers )
        throws Exception
    {
        final Display display = Display.getCurrent();
        // Shells open before the call are ignored, so the workbench window is never answered.
        final List<Shell> before = Arrays.asList( display.getShells() );
        // Slot 0 holds the work's result and slot 1 any exception it threw; the job itself always
        // ends with OK.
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
        // Index of the next unused answer, kept in an array so the anonymous poll can advance it.
        final int[] next = { 0 };
        final Runnable poll = new Runnable()
        {
            public void run()
            {
                for( final Shell shell : display.getShells() )
                {
                    if( !before.contains( shell ) && shell.isVisible() && shell.getData( "answered" ) == null )
                    {
                        // The marker keeps a shell that stays open across polls from being
                        // answered twice. Answers are used in the order shells appear; once they
                        // run out, each further shell is simply closed.
                        shell.setData( "answered", Boolean.TRUE );
                        final List<Text> texts = find( shell, Text.class );
                        // Logged as title|text, for example "Login|admin", or "Login|" when the
                        // shell has no Text.
                        seen.add( shell.getText() + "|" + ( texts.isEmpty() ? "" : texts.get( 0 ).getText() ) );
                        ( next[ 0 ] < answers.length ? answers[ next[ 0 ]++ ] : (Consumer<Shell>) Shell::close ).accept( shell );
                    }
                }
                // Reschedules itself on every run; only the timerExec(-1) after the loop stops it.
                display.timerExec( 100, this );
            }
        };
        job.schedule();
        display.timerExec( 100, poll );
        final long end = System.currentTimeMillis() + 30000;
        // readAndDispatch runs the poll and the dialogs' events; sleep waits for the next event
        // when none is pending.
        while( job.getResult() == null && System.currentTimeMillis() < end )
        {
            if( !display.readAndDispatch() )
            {
                display.sleep();
            }
        }
        // A negative delay cancels the pending poll, so it cannot answer shells opened by later
        // tests.
        display.timerExec( -1, poll );
        if( job.getResult() == null )
        {
            // On timeout, every shell opened since the call is closed so a blocked dialog cannot
            // hold up the next test.
            Arrays.stream( display.getShells() ).filter( s -> !before.contains( s ) ).forEach( Shell::close );
            Assertions.fail( "the work did not end; dialogs seen: " + seen );
        }
        if( result[ 1 ] != null )
        {
            // Any exception from the work, checked or unchecked, is rethrown here on the calling
            // thread.
            throw (Exception) result[ 1 ];
        }
        return (T) result[ 0 ];
    }

    /** An answer: fills the text fields in order, sets the check box, presses the button. */
    static Consumer<Shell> answer( final Boolean check, final String button, final String... texts )
    {
        return shell -> {
            for( int i = 0; i < texts.length; i++ )
            {
                // The i-th text goes into the i-th Text in search order; more texts than fields
                // throws IndexOutOfBoundsException inside the poll.
                find( shell, Text.class ).get( i ).setText( texts[ i ] );
            }
            for( final Button b : find( shell, Button.class ) )
            {
                // A null check leaves every check box as it is; otherwise every check box in the
                // shell gets the same state.
                if( check != null && ( b.getStyle() & SWT.CHECK ) != 0 )
                {
                    select( b, check );
                }
            }
            // Drains pending events so listeners reacting to the new texts and check states run
            // before the button is pressed.
            while( shell.getDisplay().readAndDispatch() )
            {
            }
            // Only the first button whose text equals the label exactly, ampersands included, is
            // pressed; with no match, nothing is pressed.
            find( shell, Button.class ).stream().filter( b -> button.equals( b.getText() ) ).findFirst()
                .ifPresent( b -> b.notifyListeners( SWT.Selection, new Event() ) );
        };
    }

    static void select( final Button button, final boolean selected )
    {
        // setSelection alone sends no event, so the Selection event is sent by hand to run the
        // listeners.
        button.setSelection( selected );
        button.notifyListeners( SWT.Selection, new Event() );
    }

    static <C extends Control> List<C> find( final Control control, final Class<C> type )
    {
        return DialogDriver.find( control, type, c -> true );
    }
}
