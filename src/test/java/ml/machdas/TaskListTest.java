/*
 * Checks the list views and the change flags of tasks, the task list and the categories. The task
 * flag is static, so it is reset first: any Task created earlier leaves it set.
 */
package ml.machdas;

import static ml.machdas.MachdasApp.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TaskListTest {

    @Test
    public void currentFutureAndFilteredViews() {
        // The second helper argument splits the views: tasks given -1 come back from getCurTasks,
        // the one given 1 from getFutTasks.
        Task started = task("a", -1, "Beruf", 1);
        Task coming = task("b", 1, "Beruf", 3);
        Task other = task("c", -1, "privat", 3);
        TaskList list = new TaskList();
        list.addTask(started);
        list.addTask(coming);
        list.addTask(other);

        assertEquals(Arrays.asList(started, other), list.getCurTasks(0, null));
        // The first view argument acts as a lower bound on the last helper argument: 3 keeps only
        // tasks given 3, 1 keeps those given 1 and 3; a null category filters nothing.
        assertEquals(Arrays.asList(other), list.getCurTasks(3, null));
        assertEquals(Arrays.asList(started), list.getCurTasks(0, "Beruf"));
        assertEquals(Arrays.asList(coming), list.getFutTasks(0, null));
        assertEquals(Arrays.asList(), list.getFutTasks(0, "privat"));
        assertEquals(Arrays.asList(coming, other), list.getFilteredTasks(3, null));
        assertEquals(Arrays.asList(started, coming), list.getFilteredTasks(1, "Beruf"));
    }

    /** The flags that decide whether Beenden asks to save. */
    @Test
    public void changeFlags() {
        Task.resetChanged();
        Task task = new Task("x");
        assertTrue(Task.haveChanged());
        Task.resetChanged();
        // Each setter gets a value the assertion below shows the task already had, so none counts
        // as a change.
        task.setTitle("x");
        task.setPriority(2);
        task.setUntil(null);
        task.setDescription(null);
        task.setFrom(task.getFrom());
        assertFalse(Task.haveChanged());
        task.setCategory("Beruf");
        assertTrue(Task.haveChanged());
        Task.resetChanged();
        task.setRepeat(new Repeat());
        assertTrue(Task.haveChanged());

        TaskList list = new TaskList();
        assertFalse(list.hasChanged());
        list.addTask(task);
        assertTrue(list.hasChanged());
        list.resetChanged();
        // Unlike adding or removing, reporting a changed task leaves the list's flag unset.
        list.taskChanged(task);
        assertFalse(list.hasChanged());
        list.removeTask(task);
        assertTrue(list.hasChanged());

        TaskCategories categories = new TaskCategories();
        categories.addDefaultCategories();
        assertFalse(categories.haveChanged());
        // Deleting or renaming an absent category returns false and keeps the flag unset.
        assertFalse(categories.delCategory("Garten"));
        assertFalse(categories.chgCategory("Garten", "Park"));
        assertFalse(categories.haveChanged());
        categories.addCategory("Garten");
        assertTrue(categories.haveChanged());
        // A clone starts unchanged even when its source is marked changed.
        assertFalse(((TaskCategories) categories.clone()).haveChanged());
        categories.resetChanged();
        assertTrue(categories.chgCategory("Garten", "Park"));
        assertTrue(categories.haveChanged());
    }
}
