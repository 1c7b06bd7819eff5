package ml.machdas;

/**
 * Names of the priorities. The index is the stored priority: 0 is the lowest, a higher number is
 * more urgent, and a new Task starts at 2.
 */
public class TaskPriorities {

	private static final String[] PRIORITY_ARRAY = new String[] {
		"sehr niedrig", "niedrig", "normal", "hoch", "sehr hoch" };

	public String[] getPriorityArray() {
		return PRIORITY_ARRAY;
	}
}
