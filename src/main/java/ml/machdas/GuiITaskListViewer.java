/*
 * Callbacks for a task list view: add, remove, refresh one or all tasks.
 */
package ml.machdas;

public interface GuiITaskListViewer
{
    void  addTask(Task task);
    void  removeTask(Task task);
    void updateTask(Task task);

    void updateTask();
}
