package oracle.eclipse.tools.common.ui.dialogs;

import java.lang.reflect.InvocationTargetException;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;
import oracle.eclipse.tools.common.ui.util.ThreadUtil;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.sapphire.util.MutableReference;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class DialogService
{
    private static ResourceLoader _resourceLoader = new ResourceLoader(DialogService.class);

    /**
     * Returns the active {@link Shell}.
     * 
     * @return the active {@link Shell} or null if there is no active {@link Shell}
     */
    private static Shell getActiveShell()
    {
        Shell active = null;

        // Returns the shell of the active workbench window, not the display's focused shell, and
        // null while the workbench is closing.
        final IWorkbench workbench = PlatformUI.getWorkbench();

        if (workbench != null && !workbench.isClosing())
        {
            final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

            if (window != null)
            {
                active = window.getShell();
            }
        }

        return active;
    }

    /**
     * Log a warning that an active {@link Shell} was not found.
     * 
     * @param title
     * @param message
     */
    private static void logActiveShellWarning(String title, String message)
    {
        // The resource text is formatted with the title and message as arguments, so a dialog that
        // never opened can still be traced in the log.
        @SuppressWarnings("nls")
        final String logEntry = _resourceLoader.resource("warning.noActiveShell", new Object[] {title, message});
        LoggingService.logWarning(CommonUiPlugin.getDefault(), logEntry);
    }

    /**
     * Show a modal confirmation dialog.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the dialog message
     * @return <code>true</code> if the OK button was selected.<br>
     *         <code>false</code> if the Cancel button was selected or an active {@link Shell} wasn't found.
     */    
    public static boolean showConfirmDialog(final String title, final String message)
    {
        // An anonymous Runnable cannot assign a local, so the answer goes through a mutable
        // holder. It starts at FALSE and is read right after ensureRunOnUIThread returns, so this
        // method relies on that call having finished the runnable.
        final MutableReference<Boolean> result = new MutableReference<Boolean>(Boolean.FALSE);

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final Shell activeShell = getActiveShell();

                if (activeShell != null)
                {
                    result.set(MessageDialog.openConfirm(activeShell, title, message));
                }
                else
                {
                    // With no active shell no dialog opens; the answer is false and the request is
                    // logged as a warning.
                    result.set(Boolean.FALSE);
                    logActiveShellWarning(title, message);
                }
            }
        };

        ThreadUtil.ensureRunOnUIThread(runnable);

        return result.get();
    }

    /**
     * Displays a modal error dialog with an OK button.
     * 
     * @param message
     *            the error message
     */
    public static void showErrorDialog(final String message)
    {
        // The title comes from the error.title resource, the same one the Throwable variants use.
        final String errorTitle = _resourceLoader.resource("error.title"); //$NON-NLS-1$

        showErrorDialog(errorTitle, message);
    }

    /**
     * Displays a modal error dialog with an OK button.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the error message
     */
    public static void showErrorDialog(final String title, final String message)
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final Shell activeShell = getActiveShell();

                if (activeShell != null)
                {
                    MessageDialog.openError(activeShell, title, message);
                }
                else
                {
                    // Without an active shell nothing is shown, and the error reaches the user
                    // only through the log.
                    logActiveShellWarning(title, message);
                }
            }
        };

        ThreadUtil.ensureRunOnUIThread(runnable);
    }

    /**
     * Show a modal error dialog with a detailed output of an exception stack trace.
     * 
     * @param message
     *            the error message intended for the dialog's main body
     * @param details
     *            the details, such as a stack trace, useful in discovering the cause of the error
     */
    public static void showErrorDialog(final String message, final Throwable details)
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final Shell activeShell = getActiveShell();
                assert activeShell != null : "Active shell was null."; //$NON-NLS-1$

                final String errorTitle = _resourceLoader.resource("error.title"); //$NON-NLS-1$
                // Button 0 (OK) is the default. DetailsDialog derives the text from the cause
                // chain when message is null or empty. It adds a Details button with the stack
                // trace unless the trace cannot be rendered.
                DetailsDialog.openError(activeShell, errorTitle, message, details, 0);
            }
        };

        ThreadUtil.ensureRunOnUIThread(runnable);
    }

    /**
     * Displays a modal error dialog with the message of the given exception, unwrapping
     * an {@link InvocationTargetException} first.
     * 
     * @param exception
     *            the exception to report
     */
    public static void showErrorDialog(final Throwable exception)
    {
        final Throwable realException;

        // Only one level of InvocationTargetException is unwrapped, and exception must not be
        // null. A null or whitespace-only message falls back to toString(), which gives at least
        // the class name. The result goes to the single-argument variant, so the title is the
        // error.title resource.
        if (exception instanceof InvocationTargetException)
        {
            realException = ((InvocationTargetException)exception).getTargetException();
        }
        else
        {
            realException = exception;
        }

        String message = realException.getMessage();

        if (message == null || message.trim().length() == 0)
        {
            message = realException.toString();
        }

        showErrorDialog(message);
    }

    /**
     * Displays a modal information dialog with an OK button.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the information message
     */
    public static void showInfoDialog(final String title, final String message)
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final Shell activeShell = getActiveShell();

                if (activeShell != null)
                {
                    MessageDialog.openInformation(activeShell, title, message);
                }
                else
                {
                    logActiveShellWarning(title, message);
                }
            }
        };

        ThreadUtil.ensureRunOnUIThread(runnable);
    }

    /**
     * Displays a modal warning dialog with an OK button.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the warning message
     */
    public static void showWarningDialog(final String title, final String message)
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final Shell activeShell = getActiveShell();

                if (activeShell != null)
                {
                    MessageDialog.openWarning(activeShell, title, message);
                }
                else
                {
                    logActiveShellWarning(title, message);
                }
            }
        };

        ThreadUtil.ensureRunOnUIThread(runnable);
    }

    /**
     * Displays a modal information dialog with an OK button and a "Don't show this again" checkbox.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the information message
     * @param preferenceStore
     *            the preference store used to save the checkbox state
     * @param preferenceKey
     *            the preference key used to save the checkbox state
     * @param defaultValue
     *            the default value of the checkbox
     */
    public static void showSuppressibleInfoDialog(final String title, final String message, final IPreferenceStore preferenceStore,
                                                  final String preferenceKey, final IToggleValue defaultValue)
    {
        assert title != null;
        assert message != null;
        assert preferenceStore != null;
        assert preferenceKey != null;
        assert defaultValue != null;

        // The dialog is shown only while the stored string parses to a value equal to
        // defaultValue. When its box is ticked, the toggle dialog saves the outcome under
        // preferenceKey, and that stored value is what lets a later call skip the dialog.
        final String value = preferenceStore.getString(preferenceKey);
        final IToggleValue parsedValue = defaultValue.parse(value);

        if (defaultValue.equals(parsedValue))
        {
            final String toggleMessage = _resourceLoader.resource("message.dontShow"); //$NON-NLS-1$

            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    final Shell activeShell = getActiveShell();

                    if (activeShell != null)
                    {
                        MessageDialogWithToggle.openInformation(activeShell, title, message, toggleMessage, false, preferenceStore, preferenceKey);
                    }
                    else
                    {
                        logActiveShellWarning(title, message);
                    }
                }
            };

            ThreadUtil.ensureRunOnUIThread(runnable);
        }
    }

    /**
     * Asynchronously displays a modal information dialog with an OK button and a "Don't show this again" checkbox.
     * The checkbox state is saved in the specified preference store/key.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the information message
     * @param preferenceStore
     *            the preference store used to save the checkbox state
     * @param preferenceKey
     *            the preference key used to save the checkbox state
     * @param defaultValue
     *            the default value of the checkbox
     */
    public static void asyncShowSuppressibleInfoDialog(final String title, final String message, final IPreferenceStore preferenceStore, final String preferenceKey, final IToggleValue defaultValue)
    {
        assert title != null;
        assert message != null;
        assert preferenceStore != null;
        assert preferenceKey != null;
        assert defaultValue != null;

        final String value = preferenceStore.getString(preferenceKey);
        final IToggleValue parsedValue = defaultValue.parse(value);

        // Unlike showSuppressibleInfoDialog, this returns at once. The preference is read on the
        // calling thread now, but the shell is looked up only when the display runs the runnable,
        // so by then there may be no active shell.
        if (defaultValue.equals(parsedValue))
        {
            final String toggleMessage = _resourceLoader.resource("message.dontShow"); //$NON-NLS-1$

            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    final Shell activeShell = getActiveShell();

                    if (activeShell != null)
                    {
                        MessageDialogWithToggle.openInformation(activeShell, title, message, toggleMessage, false, preferenceStore, preferenceKey);
                    }
                    else
                    {
                        logActiveShellWarning(title, message);
                    }
                }
            };
            
            final IWorkbench workbench = PlatformUI.getWorkbench();
            final Display d = workbench.getDisplay();
            d.asyncExec(runnable);
        }
    }
        
    /**
     * Displays a modal dialog with a Yes button and a No button.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the question message
     * @return <code>true</code> if the Yes button was selected. <br>
     *         <code>false</code> if the No button was selected or an active {@link Shell} wasn't found.
     */
    public static boolean showYesNoDialog(final String title, final String message)
    {
        // Same pattern as showConfirmDialog: the holder starts at FALSE, and a missing shell gives
        // false plus a logged warning.
        final MutableReference<Boolean> result = new MutableReference<Boolean>(Boolean.FALSE);

        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final Shell activeShell = getActiveShell();

                if (activeShell != null)
                {
                    result.set(MessageDialog.openQuestion(activeShell, title, message));
                }
                else
                {
                    result.set(Boolean.FALSE);
                    logActiveShellWarning(title, message);
                }
            }
        };

        ThreadUtil.ensureRunOnUIThread(runnable);

        return result.get();
    }

    /**
     * Show a suppressible modal dialog with a Yes button and a No button and a "Remember my decision" checkbox.
     * The checkbox state is saved in the specified preference store/key.
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the question message
     * @param preferenceStore
     *            the preference store used to save the checkbox state
     * @param preferenceKey
     *            the preference key used to save the checkbox state
     * @param defaultValue
     *            the default value of the checkbox
     * @return the checkbox value
     */
    public static IToggleValue showSuppressibleYesNoDialog(final String title, final String message, final IPreferenceStore preferenceStore,
                                                            final String preferenceKey, final IToggleValue defaultValue)
    {
        // Uses the message.remember resource as the checkbox text and the Yes/No style. The return
        // value is as showSuppressibleDialog documents.
        return showSuppressibleDialog(title, message, preferenceStore, preferenceKey, defaultValue, _resourceLoader.resource("message.remember"), true); //$NON-NLS-1$
    }

    /**
     * Show a suppressible modal dialog with a confirmation message and a checkbox. Depending
     * on the given flag, the user has the option of choosing Yes / No, or OK / Cancel. The checkbox state is saved
     * in the specified preference store/key.
     * <p/>
     * 
     * @param title
     *            the dialog title
     * @param message
     *            the question message
     * @param preferenceStore
     *            the preference store used to save the checkbox state
     * @param preferenceKey
     *            the preference key used to save the checkbox state
     * @param defaultValue
     *            the default value of the checkbox
     * @param toggleMessage
     *            the message associated with the user preference checkbox
     * @param useYesNo
     *            <code>true</code> to display Yes/No dialog;
     *            <code>false</code> to display OK/Cancel dialog
     * @return the checkbox value
     */
    public static IToggleValue showSuppressibleDialog(final String title, final String message,
                                                      final IPreferenceStore preferenceStore,
                                                      final String preferenceKey, final IToggleValue defaultValue,
                                                      final String toggleMessage, final boolean useYesNo)
    {
        assert title != null;
        assert message != null;
        assert preferenceStore != null;
        assert preferenceKey != null;
        assert defaultValue != null;
        assert toggleMessage != null;

        final String value = preferenceStore.getString(preferenceKey);
        // The result starts as the stored preference parsed against defaultValue. If that differs
        // from defaultValue, it is returned as is and no dialog opens.
        final MutableReference<IToggleValue> result = new MutableReference<IToggleValue>(defaultValue.parse(value));

        if (defaultValue.equals(result.get()))
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    final Shell activeShell = getActiveShell();

                    if (activeShell != null)
                    {
                        final MessageDialogWithToggle dialog;
                        // useYesNo only picks the button set. Both dialogs start with the checkbox
                        // unticked and save to the same preference key.
                        if (useYesNo)
                        {
                            dialog = MessageDialogWithToggle.openYesNoQuestion(activeShell, title, message, toggleMessage, false, preferenceStore, preferenceKey);
                        }
                        else
                        {
                            dialog = MessageDialogWithToggle.openOkCancelConfirm(activeShell, title, message, toggleMessage, false, preferenceStore, preferenceKey);
                        }

                        // OK/Cancel return codes are mapped onto YES_ID/NO_ID so parseValueIndex
                        // sees the same IDs in both modes. OK becomes YES_ID, and any other code,
                        // such as Cancel, becomes NO_ID. In Yes/No mode the raw return code is
                        // passed as is.
                        result.set(defaultValue.parseValueIndex(useYesNo ? dialog.getReturnCode()
                                : dialog.getReturnCode() == IDialogConstants.OK_ID ? IDialogConstants.YES_ID : IDialogConstants.NO_ID));
                    }
                    else
                    {
                        // With no active shell the result stays the parsed stored value, which
                        // here equals defaultValue.
                        logActiveShellWarning(title, message);
                    }
                }
            };

            ThreadUtil.ensureRunOnUIThread(runnable);
        }

        return result.get();
    }
}
