/*
 * Provides one field-editor page that serves both as a workspace preference page and as a project
 * property page, chosen by whether setElement has resolved a project. On a project page that
 * allows overriding, a header is built with a use-project-settings checkbox and a link to the
 * workspace page. While the box is unchecked, the whole field-editor block is disabled and the
 * link is shown. The handler supplies the checkbox state at initialize and receives it again on
 * OK. Subclasses supply the editors and load project values. setElement must run before controls
 * are created, since header building and initialize branch on the project.
 */
package oracle.eclipse.tools.common.ui.preferences;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public abstract class ProjectPropertyAndPreferencesPage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage, IWorkbenchPropertyPage
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ProjectPropertyAndPreferencesPage.class);

    /**
     * Non-null only while the field-editor block is disabled; it holds the enablement to bring
     * back when the block is enabled again.
     */
    private ControlEnableState _blockEnableState;

    private Hyperlink _changeWorkspaceSettingsLink;

    /**
     * Parent of the field-editor parent, captured in createFieldEditors; it is the control
     * disabled and restored as one block.
     */
    private Control _configurationBlockControl;
    private IProject _project;

    private Button _useProjectSettings;

    /**
     * When false, a project page gets no checkbox or link, and performDefaults falls back to the
     * base behavior.
     */
    private boolean _workspaceSettingsOverridable = true;

    private final String _preferencePageID;
    private final IProjectPropertyHandler _projectPropertyReader;

    /**
     * Passed as the data argument of the workspace preference dialog opened from the link.
     */
    private static final String NO_LINK_DATA = "nolink"; //$NON-NLS-1$

    public static final String DATA_NAME = "name"; //$NON-NLS-1$
    /**
     * Each prefix gets the page id appended and is stored under DATA_NAME, so the checkbox and
     * link of different pages carry distinct names.
     */
    public static final String WIDGET_NAME_SELECTION_BUTTON = "ProjectPropertyAndPreferencesPage.OverrideWorkspaceSettings."; //$NON-NLS-1$
    public static final String WIDGET_NAME_PREFERENCES_LINK = "ProjectPropertyAndPreferencesPage.ConfigureWorkspaceSettings."; //$NON-NLS-1$

    public ProjectPropertyAndPreferencesPage(final String preferencePageID, final IProjectPropertyHandler reader)
    {
        super(FLAT);

        _projectPropertyReader = reader;
        _preferencePageID = preferencePageID;
    }

    /**
     * Only refreshes the link's visibility, and only after the header has created the link; the
     * data argument is not read.
     */
    public void applyData(Object data)
    {
        if (_changeWorkspaceSettingsLink != null)
        {
            updateLinkVisibility();
        }
    }

    protected abstract void buildFieldEditors();

    @Override
    protected Label createDescriptionLabel(Composite parent)
    {
        // The header appears only on a project page that permits overriding; otherwise only the
        // standard description label is made.
        if (isProjectPreferencePage() && isWorkspaceSettingsOverridable())
        {
            Composite composite = new Composite(parent, SWT.NONE);

            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.numColumns = 2;
            composite.setLayout(layout);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            composite.setLayoutData(gd);

            _useProjectSettings = new Button(composite, SWT.CHECK);
            final String useLabel = _resourceLoader.resource("preferencesPage.label.useProjectSettings");

            _useProjectSettings.setText(useLabel);
            _useProjectSettings.setData(DATA_NAME, WIDGET_NAME_SELECTION_BUTTON + _preferencePageID);
            gd = new GridData();
            gd.horizontalSpan = 1;
            gd.horizontalAlignment = SWT.FILL;
            _useProjectSettings.setLayoutData(gd);

            // Add listener to automatically enable/disable the configuration
            // block when the checkbox state changes
            final SelectionListener listener = new SelectionListener() {
                public void widgetSelected(SelectionEvent e)
                {
                    doProjectWorkspaceStateChanged();
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                    doProjectWorkspaceStateChanged();
                }
            };
            _useProjectSettings.addSelectionListener(listener);

            _changeWorkspaceSettingsLink = createLink(composite);
            String configLabel = _resourceLoader.resource("preferencesPage.label.configureWorkspaceSettings");
            
            _changeWorkspaceSettingsLink.setText(configLabel);
            
            gd = new GridData(SWT.END, SWT.CENTER, false, false);
            _changeWorkspaceSettingsLink.setLayoutData(gd);
            _changeWorkspaceSettingsLink.setData(DATA_NAME, WIDGET_NAME_PREFERENCES_LINK + _preferencePageID);

            // The separator spans both grid columns beneath the checkbox and link.
            Label horizontalLine = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            horizontalLine.setLayoutData(gd);
        }

        return super.createDescriptionLabel(parent);
    }

    @Override
    public final void createFieldEditors()
    {
        // FieldEditorPreferencePage builds field editors before it calls initialize, so this
        // control is set before doProjectWorkspaceStateChanged first tries to disable it.
        _configurationBlockControl = getFieldEditorParent().getParent();

        Composite parent = getFieldEditorParent();
        String helpContextID = getHelpContextID();
        
        if (helpContextID != null)
        {
            IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
            help.setHelp(parent, helpContextID);
        }

        buildFieldEditors();
    }

    private Hyperlink createLink(Composite composite)
    {
        final Hyperlink link = new Hyperlink(composite, SWT.NONE);
        link.setUnderlined(true);
        link.setForeground(JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR));

        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e)
            {
                doLinkActivated((Hyperlink) e.widget);
            }

            @Override
            public void linkEntered(HyperlinkEvent e)
            {
                ((Hyperlink) e.widget).setForeground(JFaceResources.getColorRegistry().get(
                        JFacePreferences.ACTIVE_HYPERLINK_COLOR));
            }

            @Override
            public void linkExited(HyperlinkEvent e)
            {
                ((Hyperlink) e.widget).setForeground(JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR));
            }
        });
        return link;
    }

    private final void doLinkActivated(Hyperlink link)
    {
        if (isProjectPreferencePage() && isWorkspaceSettingsOverridable())
        {
            // Opens the preference dialog filtered to this page's id, showing the workspace
            // version of the same settings.
            PreferencesUtil.createPreferenceDialogOn(getShell(), _preferencePageID, new String[] { _preferencePageID },
                    NO_LINK_DATA).open();
        }
    }

    private void doProjectWorkspaceStateChanged()
    {
        enablePreferenceContent(useProjectSettings());
        updateLinkVisibility();
    }

    private void enablePreferenceContent(boolean enable)
    {
        // Restoring then clearing, or disabling only when nothing is saved, makes repeated calls
        // harmless: a second disable would otherwise save the already-disabled state, and the
        // original enablement could not be brought back.
        if (enable)
        {
            if (_blockEnableState != null)
            {
                _blockEnableState.restore();
                _blockEnableState = null;
            }
        }
        else
        {
            if (_blockEnableState == null)
            {
                _blockEnableState = ControlEnableState.disable(_configurationBlockControl);
            }
        }
    }

    public IAdaptable getElement()
    {
        return _project;
    }

    protected String getHelpContextID()
    {
        return null;
    }

    protected IProject getProject()
    {
        return _project;
    }

    public final void init(IWorkbench workbench)
    {
    }

    @Override
    protected void initialize()
    {
        boolean useProjectSettings = false;
        // On a project page the stored flag is read, the subclass loads project values, the
        // checkbox is synced, and only then is the block enabled or disabled. The base initialize,
        // which loads editors from the preference store, runs only for the workspace page.
        if (isProjectPreferencePage())
        {
            IProject project = getProject();
            useProjectSettings = _projectPropertyReader.usesProjectProperties(project);

            initializeProjectSettings();

            if (_useProjectSettings != null)
            {
                _useProjectSettings.setSelection(useProjectSettings);
            }

            doProjectWorkspaceStateChanged();
        }
        else
        {
            super.initialize();
        }
    }

    protected abstract void initializeProjectSettings();

    protected boolean isProjectPreferencePage()
    {
        // True once setElement has resolved a project from the page element.
        if (_project != null)
        {
            return true;
        }
        return false;
    }

    protected boolean isWorkspaceSettingsOverridable()
    {
        return _workspaceSettingsOverridable;
    }

    protected void setWorkspaceSettingsOverridable(boolean overridable)
    {
        _workspaceSettingsOverridable = overridable;
    }

    @Override
    public void performDefaults()
    {
        // On an overridable project page, defaults means turning the override off, which disables
        // the block; the editor values themselves are not reset here.
        if (isProjectPreferencePage() && isWorkspaceSettingsOverridable())
        {
            _useProjectSettings.setSelection(false);
            doProjectWorkspaceStateChanged();
        }
        else
        {
            super.performDefaults();
        }
    }

    @Override
    public boolean performOk()
    {
        if (isProjectPreferencePage())
        {
            // The override flag is written first; the base performOk then stores the field editors
            // whether or not the project overrides.
            writeProperties(getProject(), useProjectSettings());
        }
        return super.performOk();
    }

    public void setElement(IAdaptable element)
    {
        // If the element does not adapt to IResource, _project stays null and the page behaves as
        // a workspace page.
        _project = (IProject) element.getAdapter(IResource.class);
    }

    protected void updateLinkVisibility()
    {
        if (_changeWorkspaceSettingsLink == null || _changeWorkspaceSettingsLink.isDisposed())
        {
            return;
        }

        if (isProjectPreferencePage() && isWorkspaceSettingsOverridable())
        {
            // The link to the workspace page shows only while the project is not using its own
            // settings, e.g. unticking the box makes it visible.
            _changeWorkspaceSettingsLink.setVisible(!useProjectSettings());
        }
    }

    protected boolean useProjectSettings()
    {
        // Returns false only when the checkbox exists and it is not the case that this is a
        // project page with the box ticked. For example, a project page with the box unticked
        // gives false, ticked gives true, and no checkbox at all gives true, so the block stays
        // enabled.
        if (_useProjectSettings != null && (isProjectPreferencePage() && _useProjectSettings.getSelection()) == false)
        {
            return false;
        }
        return true;
    }

    protected boolean writeProperties(IProject project, Boolean useProjectSettings)
    {
        // Delegates to the handler; performOk discards the returned result.
        return _projectPropertyReader.setUseProjectSettings(project, useProjectSettings);
    }
}
