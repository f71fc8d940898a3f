/*
 * Opens workbench preference and property dialogs on a single page without blocking, then finds
 * and drives their widgets from the test thread. Dialogs are parented to the active workbench
 * window's shell and filtered to the requested page id. drive sets a UI timer that waits for
 * another shell to appear, runs an action on it and closes it. Any failure goes into a static
 * field that rethrowDriverFailure reports afterwards. drive is therefore called before the step
 * that opens the shell, since that step may block in the shell's own event loop. project records
 * every created project in a static list so deleteProjects can remove them.
 */
package oracle.eclipse.tools.common.ui.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Opens preference and property dialogs the way the workbench does and drives their widgets.
 */
final class PreferenceDialogs
{
    /**
     * Button labels come from the JFace resource bundle, so lookups match the dialog's actual text
     * in the running locale.
     */
    static final String OK = JFaceResources.getString( "PreferencesDialog.okButtonLabel" );
    static final String DEFAULTS = JFaceResources.getString( "defaults" );

    /**
     * Projects made by project(), in creation order; the list is shared by all tests until
     * deleteProjects clears it.
     */
    private static final List< IProject > PROJECTS = new ArrayList< IProject >();
    /**
     * Written by the drive timer on the UI thread and read by rethrowDriverFailure; null means no
     * failure has been recorded.
     */
    private static Throwable driverFailure;

    private PreferenceDialogs()
    {
    }

    static PreferenceDialog preferences( final String pageId )
    {
        // The filter array holds only the page id, so the dialog shows that one page.
        return open( PreferencesUtil.createPreferenceDialogOn( shell(), pageId, new String[] { pageId }, null ) );
    }

    static PreferenceDialog properties( final IAdaptable element, final String pageId )
    {
        // As in preferences, but the page is a property page of the given element, such as a
        // project.
        return open( PreferencesUtil.createPropertyDialogOn( shell(), element, pageId, new String[] { pageId }, null ) );
    }

    private static PreferenceDialog open( final PreferenceDialog dialog )
    {
        // A non-blocking open returns as soon as the shell is up, so the caller can drive the
        // dialog on the same thread.
        dialog.setBlockOnOpen( false );
        dialog.open();
        return dialog;
    }

    private static Shell shell()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    static Control page( final PreferenceDialog dialog )
    {
        // Casts the selected page to IPreferencePage and returns its top control, which serves as
        // the root for widget searches.
        return ( (IPreferencePage) dialog.getSelectedPage() ).getControl();
    }

    /**
     * @return the first control of the type with the text (mnemonics ignored), any text if null
     */
    static < T extends Control > T find( final Control root, final Class< T > type, final String text )
    {
        // A null text matches any control of the type; otherwise ampersands are removed from both
        // sides, so a search for "&OK" matches a button labelled "O&K".
        final List< T > found = DialogDriver.find( root, type, c -> text == null || text.replace( "&", "" ).equals( text( c ) ) );
        return found.isEmpty() ? null : found.get( 0 );
    }

    private static String text( final Control control )
    {
        // Only buttons, labels and hyperlinks supply text; any other control yields an empty
        // string, which never equals a non-empty search text.
        final String text = control instanceof Button ? ( (Button) control ).getText()
            : control instanceof Label ? ( (Label) control ).getText()
            : control instanceof Hyperlink ? ( (Hyperlink) control ).getText() : "";
        return text.replace( "&", "" );
    }

    /**
     * Presses the button, toggling it first if it is a check box.
     */
    static void press( final Control root, final String label )
    {
        final Button button = find( root, Button.class, label );
        // notifyListeners only delivers the event and does not change widget state, so a check
        // box's selection is flipped by hand first. If no button has the label, button is null and
        // this line throws NullPointerException.
        if( ( button.getStyle() & SWT.CHECK ) != 0 )
        {
            button.setSelection( !button.getSelection() );
        }
        button.notifyListeners( SWT.Selection, new Event() );
    }

    /**
     * Once a shell whose window matches shows up, runs the action on it, then closes it.
     */
    static void drive( final Predicate< Object > window, final Consumer< Shell > action )
    {
        // Clears a failure left by an earlier drive so that it is not rethrown again.
        driverFailure = null;
        final Display display = Display.getCurrent();
        // The timer fires on the UI thread in whatever event loop is spinning, including the
        // nested loop of a modal dialog opened after this call.
        display.timerExec( 100, new Runnable()
        {
            private int tries;

            public void run()
            {
                Shell found = null;
                // Keeps the last visible shell whose data passes the predicate; for a JFace
                // window, the shell's data is the Window object.
                for( final Shell shell : display.getShells() )
                {
                    found = shell.isVisible() && window.test( shell.getData() ) ? shell : found;
                }
                if( found == null )
                {
                    // Retries every 100 ms, up to 50 more times (about five seconds), before
                    // recording that no dialog came.
                    if( tries++ < 50 )
                    {
                        display.timerExec( 100, this );
                    }
                    else
                    {
                        driverFailure = new AssertionError( "no dialog opened" );
                    }
                    return;
                }
                try
                {
                    action.accept( found );
                }
                catch( final Throwable e )
                {
                    // The exception is kept for rethrowDriverFailure instead of escaping into the
                    // event loop.
                    driverFailure = e;
                }
                finally
                {
                    // The action may already have closed or disposed the shell; closing it here
                    // also ends any modal loop that is waiting on it.
                    if( !found.isDisposed() )
                    {
                        found.close();
                    }
                }
            }
        } );
    }

    static void rethrowDriverFailure() throws Throwable
    {
        if( driverFailure != null )
        {
            // Rethrows on the test thread, so a failure inside the timer fails the test.
            throw driverFailure;
        }
    }

    /**
     * Creates an open project, deleted by {@link #deleteProjects()}.
     */
    static IProject project( final String name, final boolean java ) throws CoreException
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        // The project is listed before create, so it is deleted even if create or a later step
        // throws.
        PROJECTS.add( project );
        project.create( null );
        project.open( null );
        final IProjectDescription description = project.getDescription();
        if( java )
        {
            // Replaces the nature list with the Java nature alone; a non-Java project keeps its
            // default description.
            description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
        }
        project.setDescription( description, null );
        return project;
    }

    static void deleteProjects() throws CoreException
    {
        for( final IProject project : PROJECTS )
        {
            // Force-deletes each project with its contents. If one delete throws, clear is never
            // reached and every project stays listed.
            project.delete( true, true, null );
        }
        PROJECTS.clear();
    }

    static void waitForBuilderJobs() throws InterruptedException
    {
        // Blocks until all manual build jobs have finished; with a null monitor the wait cannot be
        // cancelled.
        Job.getJobManager().join( ResourcesPlugin.FAMILY_MANUAL_BUILD, null );
    }
}
