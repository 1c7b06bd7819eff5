/*
 * Sorts tasks in a JFace viewer by the single column chosen at construction. Title and category go
 * through the collator inherited from ViewerSorter, dates through Util.compareDate, and priority
 * in descending order. Any other criteria value leaves every pair equal.
 */
package ml.machdas;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class GuiDisplaySorter extends ViewerSorter {
    private int criteria;
	
	public GuiDisplaySorter(GUI parentGui, int criteria){
		super();
		this.criteria = criteria;
	}
	public int getCriteria() {
		return criteria;
	} 
	
	public int compare(Viewer viewer, Object o1, Object o2) {
		int result = 0;	
		Task task1 = (Task)o1;
		Task task2 = (Task)o2;
		
		switch(criteria) {			
			case GUI.TITLE:				
				result = collator.compare(task1.getTitle(), task2.getTitle());
				break;
			case GUI.CATEGORY:				
				result = collator.compare(task1.getCategory(), task2.getCategory());
				break;
			case GUI.FROM:				
				result = Util.compareDate(task1.getFrom(), task2.getFrom());
				break;
			case GUI.UNTIL:				
				result = Util.compareDate(task1.getUntil(), task2.getUntil());
				break;
			case GUI.PRIORITY:				
				result = comparePriority(task1, task2);
				break;
			case GUI.COMPLETED:				
				result = Util.compareDate(task1.getCompleted(), task2.getCompleted());
				break;
			default:	result = 0; 							
		}
		
		return result;
	}
	
    private int comparePriority(Task task1, Task task2) {
        // The sign flip puts higher priorities first: priorities 3 and 1 give 2, which maps to -1,
        // so task1 sorts before task2.
        int result = ( task1.getPriority() - task2.getPriority() )   ; 
        result = result < 0 ? 1 : result > 0 ? -1 : 0;
        return result;
    }
}
