/*
 * Shows a set of workspace projects in a single-selection table, labelled and decorated by the
 * workbench, sorted by name and drawn in a small bold font. setProjects copies the caller's set
 * into the panel's own set and hands that set to the viewer; the content provider removes
 * inaccessible projects from that same set, so getProjects reflects the pruned contents.
 */
package oracle.eclipse.tools.common.ui.widgets;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A panel displaying multiple projects in a table.
 */
public final class ProjectsDisplayPanel extends Composite
{
    /**
     * Creates a project display panel, based on given settings.
     * 
     * @param parent
     *            The parent composite for the panel
     * @param style
     *            The SWT styles for the panel
     */
    public ProjectsDisplayPanel( final Composite parent, final int style )
    {
        super( parent, style );
        this.setLayout( new GridLayout() );
        
        this.projectTable = new TableViewer( this,
                                             SWT.SINGLE
                                                     | SWT.H_SCROLL
                                                     | SWT.V_SCROLL
                                                     | SWT.BORDER );
        
        // Paints the table in the system widget background colour instead of the list default.
        this.projectTable.getControl().setBackground( Display.getDefault()
                .getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
        this.projectTable.getControl().setEnabled( true );
        
        {
            final GridData constraints = new GridData( GridData.FILL_BOTH );
            this.projectTable.getControl().setLayoutData( constraints );
        }
        
        {
            this.contentProvider = new ContentProvider();
            this.projectTable.setContentProvider( this.contentProvider );
            
            // Workbench icons and text are combined with the workbench label decorators; the table
            // control is passed only so the font is created on its display.
            this.projectTable
                    .setLabelProvider( new ProjectLabelDecorator(
                                                                 new WorkbenchLabelProvider(),
                                                                 PlatformUI
                                                                         .getWorkbench()
                                                                         .getDecoratorManager()
                                                                         .getLabelDecorator(),
                                                                 this.projectTable.getControl() ) );
        }

        this.projectTable.setSorter( new ProjectsDisplayPanel.Sorter() );
    }
    
    public Set<IProject> getProjects()
    {
        // Returns the live internal set, not a copy, so callers see later pruning and any change
        // they make affects the panel's state.
        return this.projects;
    }
    
    public void setProjects(Set<IProject> projects)
    {
        // Copying into the panel's own set means later changes to the caller's set do not reach
        // the table; a null argument fails in addAll.
        this.projects.clear();
        this.projects.addAll(projects);
        // The same set object is passed on every call; setInput notifies the content provider each
        // time, which prunes the set in place.
        this.projectTable.setInput(this.projects);
    }

    private final static class ContentProvider implements
            IStructuredContentProvider
    {
        private Set<IProject> model = null;
        
        public synchronized void inputChanged( final Viewer viewer,
                                               final Object oldInput,
                                               final Object newInput )
        {
            this.model = (Set<IProject>) newInput;
            this.rebuildModel();
        }

        public void dispose()
        {
            // noop
        }

        private boolean rebuildModel()
        {
            if( this.model == null )
            {
                return true;
            }

            // drop projects that are closed or no longer exist
            for ( Iterator<IProject> it = this.model.iterator(); it.hasNext(); )
            {
                // Removing through the iterator is what allows deletion during the loop; calling
                // remove on the set directly would throw ConcurrentModificationException on the
                // next step.
                IProject p = it.next();
                if (!p.isAccessible())
                    it.remove();
            }
            return true;
        }
        
        public Object[] getElements( final Object inputElement )
        {
            return this.model.toArray();
        }
    }
    
    private final static class Sorter extends ViewerSorter
    {
        @Override
        public int compare( final Viewer viewer, final Object v1, final Object v2 )
        {
            final String aName = ( (IProject) v1).getName();
            final String bName = ( (IProject) v2).getName();
            
            // String.compareTo is case-sensitive, so a project named "Zeta" sorts before "alpha"
            // because uppercase letters have lower code points.
            return aName.compareTo( bName );
        }
    }

    private final static class ProjectLabelDecorator
            extends DecoratingLabelProvider implements ITableFontProvider
    {
        private static final String TEXT_PADDING = " ";
        
        public ProjectLabelDecorator( final ILabelProvider provider,
                                      final ILabelDecorator decorator,
                                      final Control control )
        {
            super( provider, decorator );
            // Creates an 8-point bold font owned by this provider; it is released only in dispose,
            // which the viewer calls for its label provider when its control is disposed.
            final FontData projectFontData = new FontData( "Arial", 8, SWT.BOLD );
            this.projectFont = new Font( control.getDisplay(), projectFontData );
        }

        @Override
        public String getText( final Object element )
        {
            if( element instanceof IProject )
            {
                // Project labels get one leading space; any other element's text is left
                // unchanged.
                return TEXT_PADDING + super.getText( element );
            }

            return super.getText( element );
        }

        public Font getFont( final Object element, final int columnIndex )
        {
            if( element instanceof IProject )
            {
                return this.projectFont;
            }

            // Returning null lets the table use its default font for anything that is not a
            // project.
            return null;
        }
        
        @Override
        public void dispose()
        {
            if( this.projectFont != null )
            {
                this.projectFont.dispose();
            }
            
            super.dispose();
        }

        private final Font projectFont;
    }

    private final ContentProvider contentProvider;
    private final TableViewer projectTable;
    /**
     * Package-private and shared with the content provider through setInput, so this one set is
     * both the panel's state and the viewer's model.
     */
    final Set<IProject> projects = new HashSet<IProject>();
}
