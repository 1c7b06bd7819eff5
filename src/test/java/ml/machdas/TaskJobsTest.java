/*
 * Performs each action on tasks through the running program's window and editor. It checks both
 * the Task objects, taken from the table rows' data, and the texts the table shows. Most tests
 * start from a list written by startWith with the default categories and loadAtStart on; each test
 * starts a fresh program, and the @After hook stops it. Dates are built and compared through Util,
 * on which init runs once for the class.
 */
package ml.machdas;

import static ml.machdas.MachdasApp.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs on tasks, done through the running program's own window.
 */
public class TaskJobsTest {
    private static final Task[] NONE = new Task[0];
    private MachdasApp app;

    @BeforeClass
    public static void init() {
        // Runs once before any test here uses Util.textToDate or Util.dateToText.
        Util.init();
    }

    @After
    public void stop() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Gives the date Util.textToDate returns for "0", moved by the given number of days; Calendar
     * carries the move across month ends. The tests use midnight(0) and midnight(1) as the
     * expected begin and due dates.
     */
    private static Date midnight(int days) {
        Calendar day = Calendar.getInstance();
        day.setTime(Util.textToDate("0"));
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    /**
     * With addTaskDialog off, adding puts a "?" task of priority "normal" straight into the table
     * and opens no window. With it on, the same task appears and the editor opens on it.
     */
    @Test(timeout = 60000)
    public void addTaskWithAndWithoutEditor() throws Exception {
        MachdasApp.writeConfiguration(MachdasApp.configuration(false, false));
        app = MachdasApp.start();
        app.click(app.button(app.shell, "Hinzufügen"));
        assertEquals(Arrays.asList("?"), app.column(GUI.TITLE));
        assertEquals("normal", app.column(GUI.PRIORITY).get(0));
        assertNull(app.get(() -> app.findShell("Tätigkeit bearbeiten")));
        app.stop();

        MachdasApp.writeConfiguration(MachdasApp.configuration(false, true));
        app = MachdasApp.start();
        app.menu("Tätigkeit", "Hinzufügen");
        Shell editor = app.waitForShell("Tätigkeit bearbeiten");
        // The editor's first Text is the title field.
        assertEquals("?", app.get(() -> MachdasApp.all(editor, Text.class).get(0).getText()));
        assertEquals(Arrays.asList("?"), app.column(GUI.TITLE));
    }

    @Test(timeout = 60000)
    public void editTaskInEditorAndCancel() throws Exception {
        app = MachdasApp.startWith(new Task[] {task("alt", -1, "-", 2)}, NONE);
        Task task = app.task(0);
        app.select(0);
        app.click(app.button(app.shell, "Bearbeiten"));
        Shell editor = app.waitForShell("Tätigkeit bearbeiten");
        app.run(() -> {
            // Editor fields are found in creation order: Text 0 to 3 are title, description, from
            // and until, and combo 0 and 1 are category and priority.
            List<Text> texts = MachdasApp.all(editor, Text.class);
            texts.get(0).setText("neu");
            texts.get(1).setText("Beschreibung");
            // from is typed with a four-digit year and until with a two-digit one; both must parse
            // to the same dates as the checks below.
            texts.get(2).setText("01.12.2026");
            texts.get(3).setText("24.12.26");
            List<Combo> combos = MachdasApp.all(editor, Combo.class);
            combos.get(0).setText("Beruf");
            // Index 4 is the highest priority, shown as "sehr hoch".
            combos.get(1).select(4);
        });
        // Ticking the repeat box makes the fifth Text take the day count, which gives an
        // every-third-day repeat.
        app.click(app.button(editor, "regelmäßige Wiederholung"));
        app.run(() -> MachdasApp.all(editor, Text.class).get(4).setText("3"));
        app.click(app.button(editor, "Daten übernehmen"));

        assertEquals("neu", task.getTitle());
        assertEquals("Beruf", task.getCategory());
        assertEquals(4, task.getPriority());
        assertEquals("Beschreibung", task.getDescription());
        assertEquals(Util.textToDate("1.12.2026"), task.getFrom());
        assertEquals(Util.textToDate("24.12.2026"), task.getUntil());
        assertEquals(Repeat.EVERYXDAY, task.getRepeat().getRepeatBase());
        assertEquals(3, task.getRepeat().getValue());
        // The repeat's begin is set to the start of the day the editor applied it.
        assertEquals(midnight(0), task.getRepeat().getBegin());
        assertEquals(Arrays.asList("neu"), app.column(GUI.TITLE));
        assertEquals("sehr hoch", app.column(GUI.PRIORITY).get(0));

        app.click(app.button(app.shell, "Bearbeiten"));
        Shell again = app.waitForShell("Tätigkeit bearbeiten");
        app.run(() -> MachdasApp.all(again, Text.class).get(0).setText("verworfen"));
        // Abbrechen closes the editor, and the task keeps the title applied before.
        app.click(app.button(again, "Abbrechen"));
        assertTrue(app.get(() -> again.isDisposed()));
        assertEquals("neu", task.getTitle());

        // A from text that is no date keeps the old from date.
        app.click(app.button(app.shell, "Bearbeiten"));
        Shell wrongDate = app.waitForShell("Tätigkeit bearbeiten");
        app.run(() -> MachdasApp.all(wrongDate, Text.class).get(2).setText("99.99"));
        app.click(app.button(wrongDate, "Daten übernehmen"));
        assertEquals(Util.textToDate("1.12.2026"), task.getFrom());
        // The table shows dates with a two-digit year.
        assertEquals(Arrays.asList("01.12.26"), app.column(GUI.FROM));
    }

    /**
     * Each cell is changed through the editor the table opens on a mouse-down in it, a text field
     * or a combo, with the same result as the editor window.
     */
    @Test(timeout = 60000)
    public void editCellsInTable() throws Exception {
        app = MachdasApp.startWith(new Task[] {task("alt", -1, "-", 2)}, NONE);
        Task task = app.task(0);
        app.editCell(0, GUI.TITLE, "neu");
        app.editCell(0, GUI.CATEGORY, "Hobby");
        app.editCell(0, GUI.FROM, "01.12.2026");
        app.editCell(0, GUI.UNTIL, "24.12.2026");
        app.editCell(0, GUI.PRIORITY, "hoch");

        assertEquals("neu", task.getTitle());
        assertEquals("Hobby", task.getCategory());
        assertEquals(Util.textToDate("1.12.2026"), task.getFrom());
        assertEquals(Util.textToDate("24.12.2026"), task.getUntil());
        assertEquals(3, task.getPriority());
        List<String> row = new ArrayList<String>();
        // Reads the columns from GUI.DUMMY to GUI.PRIORITY in index order; the first one shows an
        // empty text.
        for (int column = GUI.DUMMY; column <= GUI.PRIORITY; column++) {
            row.add(app.column(column).get(0));
        }
        assertEquals(Arrays.asList("", "neu", "Hobby", "01.12.26", "24.12.26", "hoch"), row);
    }

    /**
     * Completing a one-off task moves it out of the current view. A daily repeating task stays,
     * with its due date moved to the next midnight and no completed date set.
     */
    @Test(timeout = 60000)
    public void completeOneOffAndRepeatingTask() throws Exception {
        Task daily = task("täglich", -1, "-", 2);
        Repeat repeat = new Repeat();
        repeat.setRepeatBase(Repeat.EVERYXDAY);
        repeat.setValue(1);
        repeat.setBegin(new Date());
        repeat.setShowForXdays(1);
        daily.setRepeat(repeat);
        app = MachdasApp.startWith(new Task[] {task("einmal", -1, "-", 2), daily}, NONE);

        // The row is looked up by title, so the test does not rely on the order in which the table
        // shows the tasks.
        app.select(app.row("einmal"));
        app.click(app.button(app.shell, "Abschließen"));
        assertEquals(Arrays.asList("täglich"), app.column(GUI.TITLE));

        app.select(0);
        app.menu("Tätigkeit", "Abschließen");
        assertEquals(Arrays.asList("täglich"), app.column(GUI.TITLE));
        // Completing a daily repeat with showForXdays 1 sets until to midnight(1).
        assertEquals(midnight(1), app.task(0).getUntil());
        assertEquals(Util.dateToText(midnight(1)), app.column(GUI.UNTIL).get(0));
        assertNull(app.task(0).getCompleted());

        app.click(app.button(app.shell, "abgeschlossen"));
        assertEquals(Arrays.asList("einmal"), app.column(GUI.TITLE));
        // The completed column shows today in Util.dateToText's format.
        assertEquals(Util.dateToText(new Date()), app.column(GUI.COMPLETED).get(0));
    }

    @Test(timeout = 60000)
    public void deleteTask() throws Exception {
        app = MachdasApp.startWith(new Task[] {task("weg", -1, "-", 2), task("bleibt", -1, "-", 2)},
            NONE);
        app.select(app.row("weg"));
        app.click(app.button(app.shell, "Löschen"));
        assertEquals(Arrays.asList("bleibt"), app.column(GUI.TITLE));
        // Switching away and back shows that the deletion lasts beyond the current table contents.
        app.click(app.button(app.shell, "zukünftig"));
        app.click(app.button(app.shell, "aktuell"));
        assertEquals(Arrays.asList("bleibt"), app.column(GUI.TITLE));
    }

    /**
     * Reaktivieren removes the task from the completed view and puts it back among the current
     * tasks.
     */
    @Test(timeout = 60000)
    public void reactivateCompletedTask() throws Exception {
        Task done = task("erledigt", -1, "-", 2);
        done.setCompleted(new Date());
        app = MachdasApp.startWith(NONE, new Task[] {done});
        app.click(app.button(app.shell, "abgeschlossen"));
        assertEquals(Arrays.asList("erledigt"), app.column(GUI.TITLE));
        app.select(0);
        app.menu("Tätigkeit", "Reaktivieren");
        assertEquals(Collections.emptyList(), app.column(GUI.TITLE));
        app.click(app.button(app.shell, "aktuell"));
        assertEquals(Arrays.asList("erledigt"), app.column(GUI.TITLE));
    }

    /**
     * A task from yesterday is current, one a week ahead is future, and the completed list shows
     * its own task. Adding is enabled in the future view, but adding and completing are both off
     * in the completed view.
     */
    @Test(timeout = 60000)
    public void switchViews() throws Exception {
        app = MachdasApp.startWith(new Task[] {task("jetzt", -1, "-", 2), task("später", 7, "-", 2)},
            new Task[] {task("fertig", -3, "-", 2)});
        assertEquals(Arrays.asList("jetzt"), app.column(GUI.TITLE));
        app.click(app.button(app.shell, "zukünftig"));
        assertEquals(Arrays.asList("später"), app.column(GUI.TITLE));
        assertTrue(app.get(() -> app.button(app.shell, "Hinzufügen").isEnabled()));
        app.click(app.button(app.shell, "abgeschlossen"));
        assertEquals(Arrays.asList("fertig"), app.column(GUI.TITLE));
        assertFalse(app.get(() -> app.button(app.shell, "Hinzufügen").isEnabled()));
        assertFalse(app.get(() -> app.button(app.shell, "Abschließen").isEnabled()));
    }

    /**
     * The priority filter keeps tasks at or above the chosen level, and the category filter
     * narrows that further. "sehr niedrig" and "Alle" each lift their own filter.
     */
    @Test(timeout = 60000)
    public void filterByPriorityAndCategory() throws Exception {
        app = MachdasApp.startWith(new Task[] {task("a", -1, "Beruf", 1), task("b", -1, "privat", 3),
            task("c", -1, "Beruf", 4)}, NONE);
        Combo priority = app.widget(app.shell, Combo.class, 0);
        Combo category = app.widget(app.shell, Combo.class, 1);
        app.choose(priority, "hoch");
        assertEquals(Arrays.asList("b", "c"), app.column(GUI.TITLE));
        app.choose(category, "Beruf");
        assertEquals(Arrays.asList("c"), app.column(GUI.TITLE));
        app.choose(priority, "sehr niedrig");
        assertEquals(Arrays.asList("a", "c"), app.column(GUI.TITLE));
        app.choose(category, "Alle");
        assertEquals(Arrays.asList("a", "b", "c"), app.column(GUI.TITLE));
    }

    /**
     * Tasks due in 10, 9 and 8 days show soonest first at start, and a click on the title header
     * sorts them by name.
     */
    @Test(timeout = 60000)
    public void sortByColumnHeader() throws Exception {
        Task[] tasks = {task("Bahn", -1, "-", 2), task("Apfel", -1, "-", 2), task("Citrone", -1, "-",
            2)};
        for (int i = 0; i < tasks.length; i++) {
            // Bahn is due in 10 days, Apfel in 9 and Citrone in 8.
            tasks[i].setUntil(midnight(10 - i));
        }
        app = MachdasApp.startWith(tasks, NONE);
        assertEquals(Arrays.asList("Citrone", "Apfel", "Bahn"), app.column(GUI.TITLE));
        TableColumn title = app.get(() -> app.table().getColumn(GUI.TITLE));
        app.click(title);
        assertEquals(Arrays.asList("Apfel", "Bahn", "Citrone"), app.column(GUI.TITLE));
    }
}
