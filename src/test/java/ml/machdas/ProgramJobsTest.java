/*
 * Drives the real program through its main window, menus and dialogs, one launch per test, and
 * checks the widgets it builds and the files it writes. Tests write Machdas.conf, and often the
 * list file, into the working directory before a start. Because they share those files, they rely
 * on running one at a time, and the @After hook stops whatever program a test left running. Native
 * message boxes and the file chooser are answered with posted Escape keys, because their own event
 * loop holds the click that opened them.
 */
package ml.machdas;

import static ml.machdas.MachdasApp.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The jobs around the task list: window, categories, files, settings and help, done through the
 * running program.
 */
public class ProgramJobsTest {
    /**
     * The filter items expected with the default categories: the two fixed entries "Alle" and "-",
     * then the six default categories in their order.
     */
    private static final List<String> DEFAULT_FILTER = Arrays.asList("Alle", "-", "privat", "Beruf",
        "Hobby", "Familie", "Sport", "Einkaufen");
    private MachdasApp app;

    @After
    public void stop() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    private List<String> categoryFilter() {
        return app.get(() -> Arrays.asList(app.widget(app.shell, Combo.class, 1).getItems()));
    }

    /** Starts without a list, with "load at start" off and the list file removed. */
    private void startEmpty() throws Exception {
        // Removing a list left by an earlier test means any list file read afterwards was written
        // by this test.
        new File(MachdasApp.LIST).delete();
        MachdasApp.writeConfiguration(MachdasApp.configuration(false, false));
        app = MachdasApp.start();
    }

    /** The first object of a file: the current tasks of a list, or the configuration. */
    private static Object readFirst(String file) throws Exception {
        // Only the first object is read. A task list holds the current Vector, then the completed
        // Vector, then the categories, while Machdas.conf holds one Configuration.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        Object first = in.readObject();
        in.close();
        return first;
    }

    @Test(timeout = 60000)
    public void startShowsMainWindow() throws Exception {
        startEmpty();
        // The title is the version followed by two spaces. With no list saved nothing follows
        // them; after a save the file name ends it, as saveToConfiguredFile checks.
        assertEquals("Machdas 0.6  ", app.get(() -> app.shell.getText()));
        // Menu texts carry & mnemonics, which are stripped before comparing.
        assertEquals(Arrays.asList("Datei", "Tätigkeit", "Einstellungen", "Hilfe"), app.get(() ->
            MachdasApp.texts(Arrays.asList(app.shell.getMenuBar().getItems()), item -> item.getText()
                .replace("&", ""))));
        // Buttons are collected through all nested composites in creation order: the three view
        // buttons first, then the four task actions.
        assertEquals(Arrays.asList("aktuell", "zukünftig", "abgeschlossen", "Hinzufügen",
            "Bearbeiten", "Abschließen", "Löschen"), app.get(() -> MachdasApp.texts(MachdasApp.all(
            app.shell, Button.class), Button::getText)));
        // The priority filter offers exactly the names from TaskPriorities, in index order.
        assertEquals(Arrays.asList(new TaskPriorities().getPriorityArray()),
            app.get(() -> Arrays.asList(app.widget(app.shell, Combo.class, 0).getItems())));
        assertEquals(DEFAULT_FILTER, categoryFilter());
        // The first column has a one-space header and shows an empty cell for a task, as
        // editCellsInTable checks.
        assertEquals(Arrays.asList(" ", "Tätigkeit", "Kategorie", "ab", "bis zum", "Priorität",
            "Abgeschlossen am"), app.get(() -> MachdasApp.texts(Arrays.asList(
            app.table().getColumns()), TableColumn::getText)));
        // The filter group spans the four grid cells beside the list group.
        assertEquals(4, (int) app.get(() -> ((GridData) app.widget(app.shell, Group.class, 1)
            .getLayoutData()).horizontalSpan));
    }

    /**
     * One dialog adds "Garten", renames "Hobby" to "Freizeit" and deletes "Sport". A second dialog
     * empties the list and shows that applying an empty list is refused.
     */
    @Test(timeout = 60000)
    public void editCategoriesAndRefuseEmptyList() throws Exception {
        startEmpty();
        app.menu("Tätigkeit", "Kategorien bearbeiten");
        Shell dialog = app.waitForShell("Kategorien ändern");
        org.eclipse.swt.widgets.List list = app.widget(dialog,
            org.eclipse.swt.widgets.List.class, 0);
        Text text = app.widget(dialog, Text.class, 0);
        app.run(() -> text.setText("Garten"));
        app.click(app.button(dialog, "Hinzufügen"));
        app.run(() -> list.select(list.indexOf("Hobby")));
        // Selecting by code sends no event, so this click delivers the selection that copies the
        // chosen name into the text field.
        app.click(list);
        assertEquals("Hobby", app.get(() -> text.getText()));
        app.run(() -> text.setText("Freizeit"));
        app.click(app.button(dialog, "Ändern"));
        app.run(() -> list.select(list.indexOf("Sport")));
        app.click(app.button(dialog, "Löschen"));
        app.click(app.button(dialog, "Daten übernehmen"));
        // The rename keeps the place of "Hobby", the deletion drops "Sport", and the new "Garten"
        // comes last.
        List<String> changed = Arrays.asList("Alle", "-", "privat", "Beruf", "Freizeit", "Familie",
            "Einkaufen", "Garten");
        assertEquals(changed, categoryFilter());

        app.menu("Tätigkeit", "Kategorien bearbeiten");
        Shell empty = app.waitForShell("Kategorien ändern");
        org.eclipse.swt.widgets.List emptyList = app.widget(empty,
            org.eclipse.swt.widgets.List.class, 0);
        // Deletes from the top until the list is empty, reading the count anew on the display
        // thread each pass.
        while (app.get(() -> emptyList.getItemCount()) > 0) {
            app.run(() -> emptyList.select(0));
            app.click(app.button(empty, "Löschen"));
        }
        // The click must not wait: the warning box runs its own event loop on the program thread,
        // so a synchronous click would block this thread until the box closed.
        AtomicBoolean applied = app.clickLater(app.button(empty, "Daten übernehmen"));
        Thread.sleep(500);
        // The warning holds the click until it is answered.
        assertFalse(applied.get());
        app.pressEscapeUntil(() -> applied.get());
        // After the warning the dialog is still open and the filter still holds the categories
        // applied before, so the empty list was not applied.
        assertFalse(app.get(() -> empty.isDisposed()));
        assertEquals(changed, categoryFilter());
    }

    /**
     * Without the editor option a new task is titled "?". "Speichern" writes the configured file
     * at once, with no chooser holding the synchronous menu click.
     */
    @Test(timeout = 60000)
    public void saveToConfiguredFile() throws Exception {
        startEmpty();
        app.click(app.button(app.shell, "Hinzufügen"));
        app.menu("Datei", "Speichern");
        // The current-task Vector is the first object of the saved list.
        Vector saved = (Vector) readFirst(MachdasApp.LIST);
        assertEquals(1, saved.size());
        assertEquals("?", ((Task) saved.get(0)).getTitle());
        assertTrue(app.get(() -> app.shell.getText()).endsWith(MachdasApp.LIST));
    }

    /**
     * A list saved by one run, with an edited title and an added category, is loaded by the next
     * run once loadAtStart is on.
     */
    @Test(timeout = 60000)
    public void savedListComesBackAtNextStart() throws Exception {
        startEmpty();
        app.click(app.button(app.shell, "Hinzufügen"));
        app.editCell(0, GUI.TITLE, "gespeichert");
        app.menu("Tätigkeit", "Kategorien bearbeiten");
        Shell dialog = app.waitForShell("Kategorien ändern");
        app.run(() -> app.widget(dialog, Text.class, 0).setText("Garten"));
        app.click(app.button(dialog, "Hinzufügen"));
        app.click(app.button(dialog, "Daten übernehmen"));
        app.menu("Datei", "Speichern");
        // stop disposes the shell without the exit prompt; the save above has already written the
        // file.
        app.stop();

        // The configuration is rewritten because startEmpty stored loadAtStart false; the file
        // name stays LIST.
        MachdasApp.writeConfiguration(MachdasApp.configuration(true, false));
        app = MachdasApp.start();
        assertEquals(Arrays.asList("gespeichert"), app.column(GUI.TITLE));
        assertTrue(categoryFilter().contains("Garten"));
        // The loaded category is offered in the cell editor's combo too, so a task can take it.
        app.editCell(0, GUI.CATEGORY, "Garten");
        assertEquals("Garten", app.task(0).getCategory());
    }

    /**
     * A list whose first object is a Stack, which extends Vector, is refused. An error box shows
     * before the main window, then the program runs with an empty list and the default categories.
     */
    @Test(timeout = 60000)
    public void loadRefusesForeignClass() throws Exception {
        Stack foreign = new Stack();
        foreign.add(task("fremd", -1, "-", 2));
        MachdasApp.writeObjects(MachdasApp.LIST, foreign, new Vector(), new TaskCategories());
        MachdasApp.writeConfiguration(MachdasApp.configuration(true, false));
        // launch rather than start, because start waits for the main window, which only appears
        // once the error box is answered.
        app = MachdasApp.launch();
        // Answers "Konnte die Tätigkeitsliste nicht laden!"
        app.pressEscapeUntil(() -> app.findShell("Machdas 0.6") != null);
        app.shell = app.waitForShell("Machdas 0.6");
        assertEquals(Arrays.asList(), app.column(GUI.TITLE));
        assertEquals(DEFAULT_FILTER, categoryFilter());
    }

    /**
     * Three runs. A loaded, unchanged list exits at once. With saveAtExit on, a changed list is
     * saved and the program exits without a prompt. With it off, a changed list prompts and Escape
     * cancels the exit.
     */
    @Test(timeout = 60000)
    public void exitWithoutPromptWithSaveAtExitAndCancelAtPrompt() throws Exception {
        app = MachdasApp.startWith(new Task[] {task("a", -1, "-", 2)}, new Task[0]);
        app.menu("Datei", "Beenden");
        assertTrue(app.ended(10000));

        // Deleting the list first means the task read back below was saved by this exit.
        new File(MachdasApp.LIST).delete();
        Configuration conf = MachdasApp.configuration(false, false);
        conf.saveAtExit = true;
        MachdasApp.writeConfiguration(conf);
        app = MachdasApp.start();
        app.click(app.button(app.shell, "Hinzufügen"));
        app.menu("Datei", "Beenden");
        assertTrue(app.ended(10000));
        // The single task is the one added by the click above.
        assertEquals(1, ((Vector) readFirst(MachdasApp.LIST)).size());

        // Cancel at the save prompt keeps the program open.
        MachdasApp.writeConfiguration(MachdasApp.configuration(false, false));
        app = MachdasApp.start();
        app.click(app.button(app.shell, "Hinzufügen"));
        // Clicked without waiting, because the save prompt holds the menu click until it is
        // answered; answered turns true once the click returns.
        AtomicBoolean answered = app.clickLater(app.menuItem("Datei", "Beenden"));
        app.pressEscapeUntil(() -> answered.get());
        // ended(500) waits half a second and must still find the program thread alive.
        assertFalse(app.ended(500));
    }

    /**
     * Each click flips one check box: saveAtExit becomes true and addTaskDialog, configured true,
     * becomes false. loadAtStart stays false.
     */
    @Test(timeout = 60000)
    public void preferencesAreStoredAndInForceAtNextStart() throws Exception {
        MachdasApp.writeConfiguration(MachdasApp.configuration(false, true));
        app = MachdasApp.start();
        app.menu("Einstellungen", "Konfiguration");
        Shell dialog = app.waitForShell("Machdas Konfiguration");
        app.click(app.button(dialog, "Tätigkeitsliste bei Programmende automatisch speichern"));
        app.click(app.button(dialog, "Neue Tätigkeiten im Bearbeitungsfenster erstellen"));
        // The file name field is the dialog's first Text widget.
        app.run(() -> app.widget(dialog, Text.class, 0).setText("andere.nm"));
        app.click(app.button(dialog, "Konfiguration speichern"));
        // Reading Machdas.conf right after the click shows that the dialog has already written the
        // file.
        Configuration stored = (Configuration) readFirst("Machdas.conf");
        assertFalse(stored.loadAtStart);
        assertTrue(stored.saveAtExit);
        assertFalse(stored.addTaskDialog);
        assertEquals("andere.nm", stored.filename);
        app.stop();

        // This run starts with the stored configuration, so the dialog must show "andere.nm" and
        // the stored check boxes.
        app = MachdasApp.start();
        app.menu("Einstellungen", "Konfiguration");
        Shell again = app.waitForShell("Machdas Konfiguration");
        assertEquals("andere.nm", app.get(() -> app.widget(again, Text.class, 0).getText()));
        // Cancel in the file chooser keeps the name and the program.
        AtomicBoolean chosen = app.clickLater(app.button(again, "Datei auswählen"));
        app.pressEscapeUntil(() -> chosen.get());
        assertEquals("andere.nm", app.get(() -> app.widget(again, Text.class, 0).getText()));
        // After the chooser is cancelled, the check box still shows the stored saveAtExit.
        assertTrue(app.get(() -> app.button(again,
            "Tätigkeitsliste bei Programmende automatisch speichern").getSelection()));
        app.click(app.button(again, "Abbrechen"));
        // With addTaskDialog stored as false, adding a task opens no editor window.
        app.click(app.button(app.shell, "Hinzufügen"));
        assertNull(app.get(() -> app.findShell("Tätigkeit bearbeiten")));
    }

    @Test(timeout = 60000)
    public void aboutShowsVersion() throws Exception {
        startEmpty();
        app.menu("Hilfe", "Über Machdas");
        // The window title is matched by prefix and begins with a space; one of its labels must
        // hold the version.
        Shell about = app.waitForShell(" über Machdas");
        assertTrue(app.get(() -> MachdasApp.texts(MachdasApp.all(about, Label.class),
            Label::getText)).contains("Version 0.6"));
        app.click(app.button(about, "OK"));
        assertTrue(app.get(() -> about.isDisposed()));
    }

    @Test(timeout = 60000)
    public void homepageOpensBrowser() throws Exception {
        startEmpty();
        app.menu("Hilfe", "Homepage");
        File log = new File("mozilla-firefox.log");
        // Polls in 100 ms steps, for about ten seconds at most, until the log file that launch
        // deletes at each start has content. That file's only line must then be the homepage
        // address.
        for (int i = 0; i < 100 && log.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("http://machdas-home.example/machdas.html"),
            Files.readAllLines(log.toPath()));
    }
}
