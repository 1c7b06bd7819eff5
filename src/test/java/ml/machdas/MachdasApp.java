package ml.machdas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helper: starts Machdas for real on a thread of its own, in the working directory, and
 * drives its widgets through SWT events on that thread's display.
 */
class MachdasApp {
    static final String LIST = "test.nm";

    private Thread thread;
    Display display;
    Shell shell;

    /** Writes Machdas.conf, as the preferences dialog would. */
    static void writeConfiguration(Configuration conf) throws Exception {
        writeObjects("Machdas.conf", conf);
    }

    /** Writes a task list in the order Machdas.save writes it. */
    static void writeObjects(String file, Object... objects) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        for (Object o : objects) {
            out.writeObject(o);
        }
        out.close();
    }

    static Configuration configuration(boolean loadAtStart, boolean addTaskDialog) {
        Configuration conf = new Configuration();
        conf.loadAtStart = loadAtStart;
        conf.addTaskDialog = addTaskDialog;
        conf.filename = LIST;
        return conf;
    }

    /** Starts with these current and completed tasks and the default categories loaded. */
    static MachdasApp startWith(Task[] current, Task[] completed) throws Exception {
        TaskCategories categories = new TaskCategories();
        categories.addDefaultCategories();
        writeObjects(LIST, new Vector(Arrays.asList(current)), new Vector(Arrays.asList(completed)),
            categories);
        writeConfiguration(configuration(true, false));
        return start();
    }

    static MachdasApp start() throws Exception {
        MachdasApp app = launch();
        app.shell = app.waitForShell("Machdas 0.6");
        // The shown view is static in Machdas; every test starts on the current tasks.
        app.click(app.button(app.shell, "aktuell"));
        return app;
    }

    /** Starts the program without waiting for its window. */
    static MachdasApp launch() {
        new File("mozilla-firefox.log").delete();
        // A new process starts with no changed tasks; Task's flag is static.
        Task.resetChanged();
        MachdasApp app = new MachdasApp();
        app.thread = new Thread(() -> {
            new Machdas();
            Display.getCurrent().dispose();
        });
        app.thread.start();
        return app;
    }

    /**
     * Presses Escape until done holds, for the native message boxes that a test can't reach
     * otherwise. They run their own event loop, in which syncExec may wait for good, so done is
     * asked with asyncExec.
     */
    void pressEscapeUntil(Callable<Boolean> done) throws Exception {
        AtomicBoolean result = new AtomicBoolean();
        for (int i = 0; i < 100; i++) {
            display = Display.findDisplay(thread);
            if (display != null) {
                display.asyncExec(() -> result.set(call(done)));
                Thread.sleep(200);
                if (result.get()) {
                    return;
                }
                for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                    Event key = new Event();
                    key.type = type;
                    key.keyCode = SWT.ESC;
                    key.character = SWT.ESC;
                    display.post(key);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the message box stayed open");
    }

    /**
     * Clicks on the program's thread without waiting, for a click that opens a native dialog;
     * the returned flag turns true once the click has returned, that is once the dialog is answered.
     */
    AtomicBoolean clickLater(Widget widget) {
        AtomicBoolean returned = new AtomicBoolean();
        display.asyncExec(() -> {
            click(widget);
            returned.set(true);
        });
        return returned;
    }

    /** Disposes the main window without the exit prompt, ending the program. */
    void stop() throws Exception {
        if (thread.isAlive()) {
            display.syncExec(() -> shell.dispose());
        }
        thread.join(10000);
    }

    boolean ended(long millis) throws InterruptedException {
        thread.join(millis);
        return !thread.isAlive();
    }

    private static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    <T> T get(Callable<T> callable) {
        Object[] result = new Object[1];
        display.syncExec(() -> result[0] = call(callable));
        return (T) result[0];
    }

    void run(Runnable runnable) {
        display.syncExec(runnable);
    }

    /** Waits for an open shell whose title starts with the given text. */
    Shell waitForShell(String title) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (display == null) {
                display = Display.findDisplay(thread);
            }
            if (display != null) {
                Shell found = get(() -> findShell(title));
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + title);
    }

    Shell findShell(String title) {
        for (Shell s : display.getShells()) {
            if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(title)) {
                return s;
            }
        }
        return null;
    }

    /** Sends a selection, as a click does; radio and check buttons change their state first. */
    void click(Widget widget) {
        run(() -> {
            if (widget instanceof Button && (widget.getStyle() & SWT.RADIO) != 0) {
                for (Control c : ((Button) widget).getParent().getChildren()) {
                    if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) {
                        ((Button) c).setSelection(c == widget);
                    }
                }
            } else if (widget instanceof Button && (widget.getStyle() & SWT.CHECK) != 0) {
                ((Button) widget).setSelection(!((Button) widget).getSelection());
            }
            widget.notifyListeners(SWT.Selection, new Event());
        });
    }

    void menu(String header, String item) {
        click(menuItem(header, item));
    }

    MenuItem menuItem(String header, String item) {
        return get(() -> {
            for (MenuItem h : shell.getMenuBar().getItems()) {
                if (h.getText().replace("&", "").equals(header)) {
                    for (MenuItem i : h.getMenu().getItems()) {
                        if (i.getText().replace("&", "").equals(item)) {
                            return i;
                        }
                    }
                }
            }
            throw new AssertionError("no menu item " + item);
        });
    }

    /** Selects the item of a read-only combo and tells its listeners. */
    void choose(Combo combo, String item) {
        run(() -> {
            combo.select(combo.indexOf(item));
            combo.notifyListeners(SWT.Selection, new Event());
        });
    }

    Button button(Composite parent, String text) {
        return get(() -> {
            for (Button b : all(parent, Button.class)) {
                if (b.getText().equals(text)) {
                    return b;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    /** The widgets of one type below parent, in creation order. */
    static <T> List<T> all(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                found.add((T) c);
            }
            if (c instanceof Composite) {
                found.addAll(all((Composite) c, type));
            }
        }
        return found;
    }

    <T> T widget(Composite parent, Class<T> type, int index) {
        return get(() -> all(parent, type).get(index));
    }

    Table table() {
        return widget(shell, Table.class, 0);
    }

    /** The text of each widget, in order. */
    static <T> List<String> texts(List<T> widgets, Function<T, String> text) {
        List<String> texts = new ArrayList<String>();
        for (T widget : widgets) {
            texts.add(text.apply(widget));
        }
        return texts;
    }

    /** The text of one column for every row, in the shown order. */
    List<String> column(int column) {
        return get(() -> texts(Arrays.asList(table().getItems()), item -> item.getText(column)));
    }

    int row(String title) {
        return column(GUI.TITLE).indexOf(title);
    }

    /** Edits one cell as a click on it does, through the table's cell editor. */
    void editCell(int row, int column, String value) {
        run(() -> {
            Table table = table();
            table.setSelection(row);
            Rectangle cell = table.getItem(row).getBounds(column);
            Event click = new Event();
            click.x = cell.x + cell.width / 2;
            click.y = cell.y + cell.height / 2;
            click.button = 1;
            table.notifyListeners(SWT.MouseDown, click);
            for (Control editor : table.getChildren()) {
                if (!editor.isVisible()) {
                    continue;
                } else if (editor instanceof Text) {
                    ((Text) editor).setText(value);
                } else {
                    ((CCombo) editor).select(((CCombo) editor).indexOf(value));
                }
                editor.notifyListeners(SWT.DefaultSelection, new Event());
                return;
            }
            throw new AssertionError("no cell editor");
        });
    }

    Task task(int row) {
        return get(() -> (Task) table().getItem(row).getData());
    }

    void select(int row) {
        run(() -> table().setSelection(row));
    }

    static Task task(String title, int daysFrom, String category, int priority) {
        Task task = new Task(title);
        task.setFrom(new Date(System.currentTimeMillis() + daysFrom * 86400000L));
        task.setCategory(category);
        task.setPriority(priority);
        return task;
    }
}
