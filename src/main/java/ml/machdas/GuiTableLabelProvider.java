/*
 * Supplies the text for each column of a task row in the JFace table, choosing the field by
 * matching the column index against GUI's column constants. No column gets an image.
 */
package ml.machdas;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class GuiTableLabelProvider extends LabelProvider implements ITableLabelProvider
{
    private GUI parentGui;
    
    GuiTableLabelProvider(GUI gui){
        super();
        parentGui = gui;
    }
    
    public String getColumnText(Object element, int columnIndex)
    {
        String result = "";   
        Task task = (Task) element;
        
        switch(columnIndex) {
            case GUI.TITLE: result = task.getTitle(); break;
            case GUI.CATEGORY: result = task.getCategory(); break;
            case GUI.FROM: result = Util.dateToText( task.getFrom() ) ; break;
            case GUI.UNTIL: result = Util.dateToText( task.getUntil() ) ; break;
            // The stored priority is used as an index into the priority names, so priority 2 shows
            // the third entry.
            case GUI.PRIORITY: result = parentGui.getPriorities().getPriorityArray()[task.getPriority()]; break;
            case GUI.COMPLETED: result = Util.dateToText( task.getCompleted() ); break;
            // Columns without a case here, such as GUI.DUMMY, keep the empty string set above.
            default: break;
        }

        return result;
    }

    public Image getColumnImage(Object element, int columnIndex) { return null; }
}
