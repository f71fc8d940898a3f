/*
 * Tests assorted dialog widgets: a StatusDialog subclass, the list shuttle, the expression
 * builder, operation selection through OperationDialogConfigurator, and two checked list fields.
 * Handlers act on SWT controls directly, by setting text, selecting rows or firing events, and
 * then press buttons by label. Results are checked after the dialog closes, through getters on the
 * dialog or the returned operation list.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import oracle.eclipse.tools.common.operations.*;
import oracle.eclipse.tools.common.ui.dialogs.*;

import org.eclipse.jface.viewers.*;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * G4 and G8-G11: status dialog, list shuttle, expression builder, operation selection and checked list fields.
 */
@SuppressWarnings( "restriction" )
public class DialogWidgetsTest
{
    /**
     * A minimal StatusDialog with one text field. It reports an error status while the field is
     * empty and no status otherwise.
     */
    static final class NameDialog extends StatusDialog
    {
        Text name;

        NameDialog()
        {
            super( "Name" );
        }

        @Override
        protected Control createDialogArea( final Composite parent )
        {
            final Composite area = (Composite) super.createDialogArea( parent );
            name = new Text( area, SWT.BORDER );
            // Each text change runs validate again, so the status follows what is typed.
            name.addModifyListener( e -> validate() );
            return area;
        }

        @Override
        protected void validate()
        {
            // A null status clears the error; the test relies on this to enable OK.
            setStatus( name.getText().isEmpty() ? makeErrorStatus( "Enter a name." ) : null );
        }
    }

    @Test
    public void statusDialogShowsTheStatusAndEnablesOkOnlyWithoutOne()
    {
        final NameDialog dialog = new NameDialog();
        assertEquals( Window.OK, open( dialog, w -> {
            // The shared error image, compared by identity with each label's image.
            final Object error = PlatformUI.getWorkbench().getSharedImages().getImage( ISharedImages.IMG_OBJS_ERROR_TSK );
            assertFalse( find( w.getShell(), Label.class, l -> "Enter a name.".equals( l.getText() ) ).isEmpty() );
            assertFalse( find( w.getShell(), Label.class, l -> l.getImage() == error ).isEmpty() );
            // With the field empty, OK is disabled and both the error text and the error icon are
            // shown.
            assertFalse( button( w.getShell(), OK ).isEnabled() );
            // setText fires a modify event, so validate clears the status, enables OK and removes
            // the icon.
            dialog.name.setText( "x" );
            assertTrue( button( w.getShell(), OK ).isEnabled() );
            assertTrue( find( w.getShell(), Label.class, l -> l.getImage() == error ).isEmpty() );
            press( w, OK );
        } ) );
        // After OK, no status remains.
        assertNull( dialog.getStatus() );
    }

    @Test
    public void listShuttleMovesAndOrdersTheSelectedItems()
    {
        final ListShuttleDialog< String > dialog = new ListShuttleDialog<>( shell() );
        dialog.setAllItemsInput( List.of( "a", "b", "c", "d" ) );
        dialog.setAvailableItemsContentProvider( ArrayContentProvider.getInstance() );
        dialog.setAvailableItemsLabelProvider( new LabelProvider() );
        dialog.setSelectedItemsContentProvider( ArrayContentProvider.getInstance() );
        dialog.setSelectedItemsLabelProvider( new LabelProvider() );
        assertEquals( Window.OK, open( dialog, w -> {
            // Both tables in creation order: index 0 holds the available items and index 1 the
            // selected ones.
            final List< Table > tables = find( w.getShell(), Table.class, t -> true );
            // Rows 1 and 2 of the available list are "b" and "c".
            select( tables.get( 0 ), 1, 2 );
            press( w, "Add selected items" );
            assertEquals( List.of( "b", "c" ), dialog.getSelectedItems() );
            // Remove all, then add all, resets the selected list to a b c d in input order.
            press( w, "Remove all items" );
            press( w, "Add all items" );
            // Selects one row of the selected table and presses the labelled button.
            final BiConsumer< Integer, String > move = ( row, label ) -> {
                select( tables.get( 1 ), row );
                press( w, label );
            };
            move.accept( 2, "Move to top" ); // c a b d
            move.accept( 0, "Move down" ); // a c b d
            move.accept( 0, "Move to bottom" ); // c b d a
            move.accept( 3, "Move up" ); // c b a d
            // Row 3 of c b a d is "d". Removing it leaves c b a selected and "d" as the only
            // available item.
            move.accept( 3, "Remove selected items" );
            assertEquals( 1, tables.get( 0 ).getItemCount() );
            press( w, OK );
        } ) );
        assertEquals( List.of( "c", "b", "a" ), dialog.getSelectedItems() );
        // getResult holds the same items as an array.
        assertArrayEquals( new Object[] { "c", "b", "a" }, dialog.getResult() );
    }

    @Test
    public void expressionBuilderJoinsVariablesAndOperators()
    {
        final ExpressionBuilderDialog.InitializationData data = new ExpressionBuilderDialog.InitializationData();
        final TreeNode bean = new TreeNode( "bean" );
        // One root "bean" with children "name" and "age".
        bean.setChildren( new TreeNode[] { new TreeNode( "name" ), new TreeNode( "age" ) } );
        data.setInput( new TreeNode[] { bean } );
        data.setTreeContentProvider( new TreeNodeContentProvider() );
        data.setLabelProvider( new LabelProvider() );
        // Joins the node values along the path with dots inside "#{" and "}", so the path bean,
        // name gives "#{bean.name}".
        data.setElGenerator( path -> Arrays.stream( path ).map( n -> ( (TreeNode) n ).getValue().toString() )
            .collect( Collectors.joining( ".", "#{", "}" ) ) );
        final ExpressionBuilderDialog dialog = new ExpressionBuilderDialog( shell(), data );
        assertEquals( Window.OK, open( dialog, w -> {
            final Tree tree = first( w, Tree.class );
            // Selects "name" under "bean". DefaultSelection, as on a double-click, inserts its
            // expression.
            tree.setSelection( tree.getItem( 0 ).getItem( 0 ) );
            tree.notifyListeners( SWT.DefaultSelection, new Event() );
            final Table operators = first( w, Table.class );
            // Finds the row of the " == " entry, then inserts it the same way.
            operators.setSelection( items( w ).indexOf( " == " ) );
            operators.notifyListeners( SWT.DefaultSelection, new Event() );
            press( w, OK );
        } ) );
        // The expected text ends without a space even though the operator entry is " == ".
        assertEquals( "#{bean.name} ==", dialog.getELExpression() );
    }

    /**
     * A compound of two lambda operations, so the dialog lists two rows.
     */
    private static ICompoundOperation twoOperations()
    {
        final ICompoundOperation compound = new CompoundOperation( "Tasks" );
        compound.add( () -> "one" );
        compound.add( () -> "two" );
        return compound;
    }

    @Test
    public void operationDialogReturnsTheCheckedOperations()
    {
        final ICompoundOperation compound = twoOperations();
        final DialogDriver driver = drive( OperationSelectionDialog.class, w -> {
            // Unchecking the second row leaves only the first operation chosen.
            first( w, Table.class ).getItem( 1 ).setChecked( false );
            press( w, OK );
        } );
        final List< IOperation > chosen = new OperationDialogConfigurator().configure( compound ).getOperationList();
        driver.verify();
        // subList(0, 1) is just the first operation of the compound.
        assertEquals( compound.getOperationList().subList( 0, 1 ), chosen );
    }

    @Test
    public void operationDialogDismissedOrDisabledChoosesNothingNew()
    {
        final ICompoundOperation compound = twoOperations();
        // Closing the dialog without OK makes configure return a list with a single NullOperation.
        final DialogDriver driver = drive( OperationSelectionDialog.class, w -> w.getShell().close() );
        final List< IOperation > chosen = new OperationDialogConfigurator().configure( compound ).getOperationList();
        driver.verify();
        assertEquals( 1, chosen.size() );
        assertInstanceOf( NullOperation.class, chosen.get( 0 ) );
        // When dialogs are disabled, configure returns the same compound object. The finally block
        // re-enables dialogs, so the setting does not carry into other tests.
        OperationUtil.setDialogsEnabled( false );
        try
        {
            assertSame( compound, new OperationDialogConfigurator().configure( compound ) );
        }
        finally
        {
            OperationUtil.setDialogsEnabled( true );
        }
    }

    @Test
    public void checkedListFieldsSelectAndDeselectAll()
    {
        // A child shell for the fields; disposing it in finally also disposes their composites.
        final Shell shell = new Shell( shell() );
        try
        {
            // Both field classes are used through the JDT CheckedListDialogField type, and the
            // same checks run on each.
            for( final org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField field : List.of(
                new CheckedListDialogField( null, new LabelProvider() ),
                new OEPECheckedListDialogField( null, new LabelProvider() ) ) )
            {
                final Composite parent = new Composite( shell, SWT.NONE );
                field.setElements( List.of( "x", "y" ) );
                field.doFillIntoGrid( parent, 2 );
                // Buttons are looked up within this field's own composite, so the second field's
                // Select All is not confused with the first's.
                click( button( parent, "Select All" ) );
                assertEquals( 2, field.getCheckedSize() );
                click( button( parent, "Deselect All" ) );
                assertEquals( 0, field.getCheckedSize() );
            }
        }
        finally
        {
            shell.dispose();
        }
    }
}
