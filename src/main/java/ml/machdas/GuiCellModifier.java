/*
 * Bridges JFace cell editing to Task objects. getValue turns a task's field into the editor's
 * value, and modify writes the edited value back and then reports it through
 * parentGui.taskChanged. In both methods the column is found by looking the property name up in
 * parentGui.getColumnNames() and matching that index against GUI's column constants. Category and
 * priority editors work with Integer indices, while title and date editors use strings.
 */
package ml.machdas;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class GuiCellModifier implements ICellModifier
{
    private GUI parentGui;
    private Machdas mainNochMachen;
    
    public GuiCellModifier(Machdas mainprog, GUI gui)
    { 
        parentGui = gui; 
        mainNochMachen = mainprog;
    }

    /**
     * Every cell counts as editable. For columns without a branch in modify the task stays
     * unchanged, yet taskChanged is still called.
     */
    public boolean canModify(Object element, String property) { return true; }

    public Object getValue(Object element, String property)
    {
        int columnIndex = parentGui.getColumnNames().indexOf(property); 
        Object result = null;
        
        Task task = (Task) element;
        switch(columnIndex)
        {
            case GUI.TITLE: result = task.getTitle(); break;
            // Turns the category name into its index in the category array, the Integer the editor
            // expects. The search runs from the end: "B" in {"A","B","C"} stops at 1, and a name
            // found nowhere ends the loop at 0, the first category.
            case GUI.CATEGORY: 
            	                String stringValue = task.getCategory();      
                                String[] choices = mainNochMachen.getCategories().getCategoryArray();
                                int i;
                                for (i = choices.length-1; (!stringValue.equals(choices[i]) && i>0);i--){ }
                                result = new Integer(i);
                              break;
            case GUI.FROM: result = Util.dateToText( task.getFrom() ); break;
            case GUI.UNTIL: result = Util.dateToText( task.getUntil() ); break;
            case GUI.PRIORITY: result = new Integer(task.getPriority()); break;
            case GUI.DUMMY: case GUI.COMPLETED: break;
            default: result = ""; break;
        }

        return result;
    }
    
    public void modify(Object element, String property, Object value)
    {
        int columnIndex = parentGui.getColumnNames().indexOf(property);
        // Unlike getValue, the element here is the table item, so the Task is read from its data.
        TableItem item = (TableItem)element;
        Task task = (Task) item.getData();
        String valueString;
        
        switch(columnIndex)
        {
            case GUI.TITLE:
                valueString = ((String) value).trim();
                task.setTitle(valueString);
            break;
            case GUI.CATEGORY:                       
                valueString = mainNochMachen.getCategories().getCategoryArray()[((Integer) value).intValue()].trim();
                if (!task.getCategory().equals(valueString) ){
                    task.setCategory(valueString);
                } break;
            case GUI.FROM:
            	valueString = ((String) value).trim();
                // FROM only changes when the text parses to a date. UNTIL below stores whatever
                // textToDate returns, null included.
                if (Util.textToDate(valueString)!= null)
                    task.setFrom(Util.textToDate(valueString));
                break;
            case GUI.UNTIL: 
                valueString = ((String) value).trim();
                task.setUntil(Util.textToDate(valueString));
                break;
            case GUI.PRIORITY:
            	valueString = parentGui.getPrioChoices(property)[((Integer) value).intValue()].trim();
                // The editor's index itself is stored as the priority, so a priority value is the
                // same number as its position in the choices list.
                if (task.getPriority() != ((Integer) value).intValue()) 
                	task.setPriority((Integer) value);
                break;
            default: break;
        }
        
        parentGui.taskChanged(task);
    }
}
