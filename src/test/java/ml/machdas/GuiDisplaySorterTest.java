/*
 * Checks the order the task table's sorter gives for each column criterion. It uses two tasks that
 * differ in every column: pear starts a day later, is due and completed, and has the higher
 * priority.
 */
package ml.machdas;

import static ml.machdas.MachdasApp.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class GuiDisplaySorterTest {

    /**
     * Builds a sorter for one column criterion and compares the two tasks directly, with null for
     * the other constructor argument and for the first compare argument.
     */
    private static int compare(int criteria, Task first, Task second) {
        return new GuiDisplaySorter(null, criteria).compare(null, first, second);
    }

    @Test
    public void ordersOfEachColumn() {
        Task apple = task("Apfel", -2, "privat", 1);
        Task pear = task("Birne", -1, "Beruf", 3);
        pear.setUntil(new Date());
        pear.setCompleted(new Date());

        assertTrue(compare(GUI.TITLE, apple, pear) < 0);
        // "privat" sorts after "Beruf", so apple comes second under the category criterion.
        assertTrue(compare(GUI.CATEGORY, apple, pear) > 0);
        assertTrue(compare(GUI.FROM, apple, pear) < 0);
        // A missing date sorts after every real one.
        assertTrue(compare(GUI.UNTIL, apple, pear) > 0);
        assertTrue(compare(GUI.COMPLETED, pear, apple) < 0);
        // The higher priority comes first.
        assertEquals(1, compare(GUI.PRIORITY, apple, pear));
        assertEquals(-1, compare(GUI.PRIORITY, pear, apple));
        assertEquals(0, compare(GUI.PRIORITY, pear, pear));
        // DUMMY gives 0 even for two different tasks, so that column imposes no order.
        assertEquals(0, compare(GUI.DUMMY, apple, pear));
    }
}
