/*
 * Tests DialogService message, error, details and suppressible dialogs by having DialogDriver
 * press buttons while the service call waits for an answer. The answer helper pairs a call with
 * the label its message dialog must show and the button to press. The remember helper ticks the
 * toggle checkbox before pressing a button. The none helper installs a handler that would only
 * close a MessageDialog, so verifyNone proves that no dialog opened. The suppressible tests share
 * an in-memory PreferenceStore and one key, where the remembered answer is written and then read
 * back on the next call.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.DialogDriver.*;
import static org.eclipse.jface.dialogs.IDialogConstants.NO_LABEL;
import static org.eclipse.jface.dialogs.IDialogConstants.YES_LABEL;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import oracle.eclipse.tools.common.ui.dialogs.*;

import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.jface.dialogs.*;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * G1-G3: DialogService message, error-details and suppressible dialogs.
 */
public class DialogServiceTest
{
    /**
     * Key under which the suppressible dialogs keep their remembered answer.
     */
    private static final String KEY = "dialogTest.remember";
    /**
     * JUnit Jupiter creates a new test instance per test by default, so each test starts with an
     * empty store.
     */
    private final PreferenceStore store = new PreferenceStore();

    /**
     * The handler is registered before call runs. call must open a MessageDialog showing a label
     * equal to message, and verify then checks that the handler ran.
     */
    private static void answer( final String message, final String button, final Runnable call )
    {
        final DialogDriver driver = drive( MessageDialog.class, w -> {
            // The expected message doubles as the failure text.
            assertFalse( find( w.getShell(), Label.class, l -> message.equals( l.getText() ) ).isEmpty(), message );
            press( w, button );
        } );
        call.run();
        driver.verify();
    }

    @Test
    public void messageDialogsAnswerFromTheUiThreadAndFromAJob()
    {
        final AtomicBoolean answer = new AtomicBoolean();
        answer( "Go on?", OK, () -> answer.set( DialogService.showConfirmDialog( "Confirm", "Go on?" ) ) );
        assertTrue( answer.get() );
        answer( "Sure?", NO_LABEL, () -> answer.set( DialogService.showYesNoDialog( "Question", "Sure?" ) ) );
        assertFalse( answer.get() );
        answer( "Done.", OK, () -> DialogService.showInfoDialog( "Info", "Done." ) );
        answer( "Careful.", OK, () -> DialogService.showWarningDialog( "Warning", "Careful." ) );
        // The dialog must show a label reading exactly "disk full", the message of the IOException
        // inside the InvocationTargetException.
        answer( "disk full", OK,
            () -> DialogService.showErrorDialog( new InvocationTargetException( new IOException( "disk full" ) ) ) );

        // The job asks from a worker thread rather than the UI thread.
        final Job job = Job.create( "ask", m -> {
            answer.set( DialogService.showYesNoDialog( "Question", "From a job?" ) );
        } );
        answer( "From a job?", YES_LABEL, () -> {
            job.schedule();
            // Job.getResult stays null until the job finishes. Spinning the event loop lets the
            // job's dialog open on the UI thread and be answered meanwhile.
            DialogDriver.spin( () -> job.getResult() != null );
        } );
        assertTrue( answer.get() );
    }

    @Test
    public void withoutAWorkbenchWindowTheMessageIsLoggedInstead()
    {
        // The presentation engine is cleared from the workbench context's local slot so the
        // service cannot show a dialog.
        final IEclipseContext context = PlatformUI.getWorkbench().getService( IEclipseContext.class );
        final String engineKey = IPresentationEngine.class.getName();
        // Saved so the finally block can put it back.
        final Object engine = context.getLocal( engineKey );
        final List< IStatus > logged = new ArrayList<>();
        final ILogListener listener = ( status, plugin ) -> logged.add( status );
        // Registered before the call so verifyNone can show that no MessageDialog appeared.
        final DialogDriver driver = none();
        Platform.addLogListener( listener );
        context.set( engineKey, null );
        try
        {
            // With no dialog available, the confirm call answers false.
            assertFalse( DialogService.showConfirmDialog( "Lonely", "Anyone there?" ) );
        }
        finally
        {
            // Restored before any assertion, so a failure here does not leave the workbench
            // without its engine for later tests.
            context.set( engineKey, engine );
            Platform.removeLogListener( listener );
        }
        driver.verifyNone();
        // Exactly one WARNING must be logged, and its message must contain the title in double
        // quotes.
        assertEquals( 1, logged.stream()
            .filter( s -> s.getSeverity() == IStatus.WARNING && s.getMessage().contains( "\"Lonely\"" ) ).count() );
    }

    @Test
    public void errorWithDetailsShowsTheStackTrace()
    {
        final DialogDriver driver = drive( DetailsDialog.class, w -> {
            press( w, IDialogConstants.SHOW_DETAILS_LABEL );
            // The details text begins with the exception's toString form, class name then message,
            // which is the first line of its stack trace.
            assertFalse( find( w.getShell(), Text.class, t -> t.getText().startsWith( "java.io.IOException: disk full" ) )
                .isEmpty() );
            press( w, OK );
        } );
        DialogService.showErrorDialog( "Copy failed", new IOException( "disk full" ) );
        driver.verify();
    }

    /**
     * Ticks the first checkbox-style button (SWT.CHECK) on the toggle dialog, then presses the
     * given button.
     */
    private static DialogDriver remember( final String button )
    {
        return drive( MessageDialogWithToggle.class, w -> {
            click( find( w.getShell(), Button.class, b -> ( b.getStyle() & SWT.CHECK ) != 0 ).get( 0 ) );
            press( w, button );
        } );
    }

    /**
     * Paired with verifyNone: the close handler only runs if a MessageDialog opens.
     */
    private static DialogDriver none()
    {
        return drive( MessageDialog.class, w -> w.getShell().close() );
    }

    @Test
    public void suppressibleYesNoStoresTheAnswerAndAsksOnlyOnce()
    {
        // NO is the default passed in; the dialog's answer overrides it.
        final Supplier< IToggleValue > ask =
            () -> DialogService.showSuppressibleYesNoDialog( "Q", "Delete?", store, KEY, YesNoToggleValue.NO );
        final DialogDriver driver = remember( YES_LABEL );
        assertEquals( YesNoToggleValue.YES, ask.get() );
        driver.verify();
        // YES with the toggle ticked is stored as "always".
        assertEquals( "always", store.getString( KEY ) );
        final DialogDriver again = none();
        // The second call reads the stored answer and returns YES without opening a dialog.
        assertEquals( YesNoToggleValue.YES, ask.get() );
        again.verifyNone();
    }

    @Test
    public void suppressibleOkCancelReturnsTheValueItStores()
    {
        final Supplier< IToggleValue > ask = () -> DialogService.showSuppressibleDialog( "Q", "Show it?", store, KEY,
            ShowDontShowPromptToggleValue.PROMPT, "Remember", false );
        final DialogDriver driver = remember( OK );
        // OK with the toggle ticked yields SHOW instead of the PROMPT default, and the second call
        // returns SHOW without a dialog.
        assertEquals( ShowDontShowPromptToggleValue.SHOW, ask.get() );
        driver.verify();
        final DialogDriver again = none();
        assertEquals( ShowDontShowPromptToggleValue.SHOW, ask.get() );
        again.verifyNone();
    }

    @Test
    public void suppressibleInfoIsNotShownAgainOnceTicked()
    {
        final DialogDriver driver = remember( OK );
        // The async variant returns before its dialog opens, so await waits for the handler before
        // verify.
        DialogService.asyncShowSuppressibleInfoDialog( "Tip", "Hint.", store, KEY, ShowDontShowToggleValue.SHOW );
        driver.await().verify();
        assertEquals( "always", store.getString( KEY ) );
        final DialogDriver again = none();
        // The store already holds "always", so the synchronous variant shows nothing.
        DialogService.showSuppressibleInfoDialog( "Tip", "Hint.", store, KEY, ShowDontShowToggleValue.SHOW );
        again.verifyNone();
    }
}
