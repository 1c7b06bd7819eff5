package ml.machdas;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Not serialized itself; Machdas.save writes only the Vector from getTasks.
 */
public class TaskList {
	
	private transient boolean changed = false;
	private Vector tasks = new Vector(10);   // todo: wirklich Vector? eigene subklasse und serialisierung extra machen? geaendert markieren?
	/**
	 * A Set, so a viewer is registered at most once; notification order is not defined.
	 */
	private transient Set changeListeners = new HashSet();

	public boolean hasChanged() {
		return changed;
	}

	protected void resetChanged() {
		this.changed = false;
	}

	public int getNrTasks() {
		return tasks.size();
	}

	/**
	 * Returns the live Vector, not a copy; changes made through it bypass the change flag and the
	 * listeners.
	 */
	public Vector getTasks() {
		return tasks;
	}

	/**
	 * A null category disables the category filter; tasks whose priority equals minPriority are
	 * kept.
	 */
	public Vector getFilteredTasks (int minPriority, String category) {
		Vector retTasks = new Vector();
		Task tmpTask;
		// todo: Was ist wenn tasklist NULL
		for (int index = 0; index < tasks.size(); index++) {
			tmpTask = (Task) tasks.get(index); // todo: was ist wenn typ nicht stimmt
			if ((category == null) || tmpTask.getCategory().equals(category)) {
				if (tmpTask.getPriority() >= minPriority) {
					retTasks.add(tmpTask);
				}
			}
		}
		return retTasks;
	}

	public Vector getCurTasks (int minPriority, String category) {
		Date now = new Date();
		Vector retTasks = new Vector();
		Task tmpTask;
		// todo: Was ist wenn tasklist NULL
		for (int index = 0; index < tasks.size(); index++) {
			tmpTask = (Task) tasks.get(index); // todo: was ist wenn typ nicht stimmt
			if ((category == null) || tmpTask.getCategory().equals(category)) {
			    // Strictly before now; a task starting exactly now is in neither this list nor
			    // getFutTasks.
			    if (tmpTask.getFrom().before(now)){
			        // Task muss bereits angefangen haben
			        if (tmpTask.getPriority() >= minPriority) {
			            retTasks.add(tmpTask);
		            }
                }
            }
		}
		return retTasks;
	}

	public Vector getFutTasks (int minPriority, String category) {
		Date now = new Date();
		Vector retTasks = new Vector();
		Task tmpTask;
		// todo: Was ist wenn tasklist NULL
		for (int index = 0; index < tasks.size(); index++) {
			tmpTask = (Task) tasks.get(index); // todo: was ist wenn typ nicht stimmt
			if ((category == null) || tmpTask.getCategory().equals(category)) {
			    if (tmpTask.getFrom().after(now)){
			        // Task hat noch nicht angefangen
			        if (tmpTask.getPriority() >= minPriority) {
			            retTasks.add(tmpTask);
		            }
                }
            }
		}
		return retTasks;
	}

	/**
	 * Adopts the given Vector itself and marks the list changed without notifying listeners.
	 */
	public void setTasks(Vector vTasks) {
		this.tasks = vTasks;  // todo synchronisiere UI
		changed = true;
	}

    public Task addTask() {
        // wird von der GUI als "New" gedrückt aufgerufen
        Task task = new Task("?");
        tasks.add(tasks.size(), task);
        changed = true;
        Iterator iterator = changeListeners.iterator();
        while (iterator.hasNext()) {
            ((GuiITaskListViewer) iterator.next()).addTask(task);
        }
        return task;
    }

    public void addTask(Task task) {
        // nicht von der GUI, aber auch synchron
        tasks.add(tasks.size(), task);
        changed = true;
        Iterator iterator = changeListeners.iterator();
        while (iterator.hasNext()) {
            ((GuiITaskListViewer) iterator.next()).addTask(task);
        }
    }

    /**
     * Task does not override equals, so removal is by identity; listeners are told even when the
     * task was not in the list.
     */
    public void removeTask (Task task) {
        // muss synchron zur GUI sein
        tasks.remove(task);
        changed = true;
        Iterator iterator = changeListeners.iterator();
        while (iterator.hasNext()) {
            ((GuiITaskListViewer) iterator.next()).removeTask(task);
        }
    }

	/**
	 * Only notifies viewers; the list's changed flag stays as it is, since edits are tracked by
	 * Task's own flag.
	 */
	public void taskChanged(Task task) {
		// called if task has been changed and goes into views
        Iterator iterator = changeListeners.iterator();
        while (iterator.hasNext()) {
            ((GuiITaskListViewer) iterator.next()).updateTask(task);
        }
	}

	public void allTasksChanged() {
		// called if loaded a new list
        Iterator iterator = changeListeners.iterator();
        while (iterator.hasNext()) {
            ((GuiITaskListViewer) iterator.next()).updateTask();
        }
	}

    public void addChangeListener(GuiITaskListViewer viewer) {
        changeListeners.add(viewer);
    }

    public void removeChangeListener(GuiITaskListViewer viewer) {
        changeListeners.remove(viewer);
    }
}
