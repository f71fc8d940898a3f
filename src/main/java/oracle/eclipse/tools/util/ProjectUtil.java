package oracle.eclipse.tools.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public final class ProjectUtil
{
    private ProjectUtil()
    {
    }

    /**
     * Builds the reference graph of the accessible workspace projects: one node per project, whose
     * children are the nodes of the projects it references. Nodes are shared between their parents,
     * so the result is a graph; {@link Node#convertDagToTree()} turns it into a tree.
     */
    public static List< Node< IProject > > getProjectReferenceGraph() throws CoreException
    {
        final Map< IProject, Node< IProject > > nodes = new LinkedHashMap< IProject, Node< IProject > >();

        for( final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
        {
            if( project.isAccessible() )
            {
                final Node< IProject > node = new Node< IProject >();
                node.setElement( project );
                nodes.put( project, node );
            }
        }

        for( final Node< IProject > node : nodes.values() )
        {
            for( final IProject referenced : node.getElement().getReferencedProjects() )
            {
                final Node< IProject > child = nodes.get( referenced );

                if( child != null )
                {
                    node.getChildren().add( child );
                }
            }
        }

        return new ArrayList< Node< IProject > >( nodes.values() );
    }

    /**
     * A node of a graph or tree. Nodes compare by identity, so the same element may appear in
     * several nodes of a tree.
     */
    public static class Node< T >
    {
        private T _element;
        private List< Node< T > > _children = new ArrayList< Node< T > >();

        public T getElement()
        {
            return _element;
        }

        public void setElement( final T element )
        {
            _element = element;
        }

        public List< Node< T > > getChildren()
        {
            return _children;
        }

        public void setChildren( final List< Node< T > > children )
        {
            _children = children;
        }

        public boolean hasChildren()
        {
            return !_children.isEmpty();
        }

        /**
         * @return all the descendants of this node, depth first
         */
        public List< Node< T > > getAllChildren()
        {
            final List< Node< T > > result = new ArrayList< Node< T > >();

            for( final Node< T > child : _children )
            {
                result.add( child );
                result.addAll( child.getAllChildren() );
            }

            return result;
        }

        /**
         * Copies the graph under this node into a tree, in which a node reached along several paths
         * is copied once per path.
         * 
         * @throws CircularReferencesException if the graph has a cycle
         */
        public Node< T > convertDagToTree() throws CircularReferencesException
        {
            return copy( this, new HashSet< Node< T > >() );
        }

        private static < T > Node< T > copy( final Node< T > node, final Set< Node< T > > path )
            throws CircularReferencesException
        {
            if( !path.add( node ) )
            {
                throw new CircularReferencesException();
            }

            final Node< T > copy = new Node< T >();
            copy.setElement( node.getElement() );

            for( final Node< T > child : node.getChildren() )
            {
                copy.getChildren().add( copy( child, path ) );
            }

            path.remove( node );
            return copy;
        }
    }

    public static class CircularReferencesException extends Exception
    {
        private static final long serialVersionUID = 1L;
    }
}
