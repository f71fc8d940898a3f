/*
 * Assembles a preference page from sections that plug-ins contribute to the
 * extensiblePreferencePages extension point of oracle.eclipse.tools.common.ui. The constructor
 * scans the contributions elements once. It keeps only those whose page attribute equals the id
 * passed by the subclass, and instantiates each section class in the order found. Every lifecycle
 * call then goes to that list in the same order. Controls are created into one shared column,
 * validity fails on any error status, and OK or cancel stop at the first section that refuses.
 */
package oracle.eclipse.tools.common.ui.preferences;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.ui.util.SwtUtil;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class ExtensiblePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private static final String EXTENSION_POINT      = "extensiblePreferencePages"; //$NON-NLS-1$
    private static final String EL_CONTRIBUTIONS     = "contributions";             //$NON-NLS-1$
    private static final String EL_SECTION           = "section";                   //$NON-NLS-1$
    private static final String ATTR_PAGE            = "page";                      //$NON-NLS-1$
    private static final String ATTR_CLASS           = "class";                     //$NON-NLS-1$

    private final String                  id;
    private final List<PreferencePageSection> sections;
    
    protected ExtensiblePreferencePage( final String id )
    {
        this.id = id;
        this.sections = new ArrayList<PreferencePageSection>();
        
        // Elements with any name other than contributions are skipped, and each contribution's
        // section classes are instantiated with the id of the plug-in that declared it.
        for( final IConfigurationElement el : PluginUtil.getTopLevelElements( PluginUtil.findExtensions( "oracle.eclipse.tools.common.ui", EXTENSION_POINT ) ) ) //$NON-NLS-1$
        {
            if( ! el.getName().equals( EL_CONTRIBUTIONS ) )
            {
                continue;
            }
            
            final String pluginId = el.getContributor().getName();
            
            try
            {
                final String pageId = PluginUtil.findRequiredAttribute( el, ATTR_PAGE );
                
                if( ! pageId.equals( this.id ) )
                {
                    continue;
                }
                
                for( final IConfigurationElement elChild : el.getChildren() )
                {
                    if( elChild.getName().equals( EL_SECTION ) )
                    {
                        final String clname = PluginUtil.findRequiredAttribute( elChild, ATTR_CLASS );
                        
                        // A null result leaves that section out without stopping the scan of its
                        // sibling section elements.
                        final PreferencePageSection section = PluginUtil.instantiate( pluginId, clname, PreferencePageSection.class );
                        
                        if( section != null )
                        {
                            this.sections.add( section );
                        }
                    }
                }
            }
            catch( final PluginUtil.InvalidExtensionException e ) {}
        }
    }

    /**
     * Only an ERROR severity makes the page invalid, so warnings or info from a section leave it
     * valid; with no sections the page is always valid.
     */
    public boolean isValid()
    {
        for( final PreferencePageSection section : this.sections )
        {
            if( section.validate().getSeverity() == IStatus.ERROR )
            {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    protected Control createContents( final Composite parent )
    {
        final Composite composite = new Composite( parent, SWT.NONE );
        composite.setLayoutData( SwtUtil.gdfill() );
        composite.setLayout( SwtUtil.glayout( 1, 0, 10 ) );
        
        for( final PreferencePageSection section : this.sections )
        {
            // Each section builds its own control inside the shared composite, so sections appear
            // stacked in contribution order.
            final Control sectionControl = section.createContents( composite );
            sectionControl.setLayoutData( SwtUtil.gdhfill() );
        }
        
        return composite;
    }
    
    @Override
    public boolean performOk()
    {
        // Stops at the first section that returns false, so later sections are never asked to
        // save; an empty list yields true.
        for( final PreferencePageSection section : this.sections )
        {
            if( ! section.performOk() )
            {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public boolean performCancel()
    {
        // Like performOk, the first refusing section ends the loop and later sections are not
        // asked.
        for( final PreferencePageSection section : this.sections )
        {
            if( ! section.performCancel() )
            {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    protected void performDefaults()
    {
        // The base page's defaults are applied first, then every section resets its own values.
        super.performDefaults();
        
        for( final PreferencePageSection section : this.sections )
        {
            section.performDefaults();
        }
    }
    
    public void init( final IWorkbench workbench )
    {
    }
    
}
