/*
 * Acts as the controller of a task manager. It reads a serialized configuration, then optionally a
 * task file holding the current list, the completed list and the categories, and builds the GUI
 * around them. GUI events come back through the gui* methods, which change the two TaskList
 * objects, load or save files and refill the displayed list. The static showTasks field records
 * which view (current, future or passed) is on screen, and several handlers branch on it, so view
 * switches must go through the guiChangeTo* methods. save and load must handle the three objects
 * in the same order.
 */
package ml.machdas;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Vector;

/**
 * Ereignisgesteuerte Klasse ohne eigenen Thread
 */
public class Machdas {
        
    // internal Class variables
    private TaskList curTasks = new TaskList(); 
    /**
     * Holds completed tasks; guiTaskCompleted and moveTaskToOld move tasks here from curTasks.
     */
    private TaskList oldTasks = new TaskList(); 
    /**
     * Becomes null when a load fails or a dialog is cancelled; guiSaveFile then asks for a new
     * name.
     */
    private String dataFilename; // current File and status
    private String configFilename = "Machdas.conf"; // Configuration File
    private Configuration configuration; // parameters
	private GUI gui;  
    
    private int minViewPriority = 0;

    private String categoryFilter;

    /**
     * View codes stored in showTasks; YES, NO and CANCEL are the answer codes compared with
     * gui.messageBox results in guiExit.
     */
    protected static final int CURRENT = 1;
	protected static final int FUTURE = 2;
	protected static final int PASSED = 3;
	protected static final int CANCEL = 0;
	protected static final int YES = 1;
	protected static final int NO = 2;
	/**
	 * Static, so the view state is shared by every Machdas instance; it decides which list
	 * guiTaskRemoved, guiTaskAdded and guiTaskReactivated touch.
	 */
	private static int showTasks = CURRENT;
    private TaskCategories categories = new TaskCategories();
    private TaskPriorities priorities = new TaskPriorities();

    public final String VERSION = "0.6"; // Aktuelle Versionsnummer von Machdas

    // Klassen, die in einer Tätigkeitsliste gespeichert werden
    private static final String[] DATA_CLASSES = new String[] {
        Vector.class.getName(),
        Object[].class.getName(),
        String.class.getName(),
        Date.class.getName(),
        Task.class.getName(),
        Repeat.class.getName(),
        TaskCategories.class.getName()
    };

    /**
     * Wraps a task-file stream so that only the classes in DATA_CLASSES can be deserialized. Any
     * other class name makes resolveClass throw InvalidClassException, an IOException, which load
     * turns into false.
     */
    private static ObjectInputStream openDataStream(InputStream in)
            throws IOException {
        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                for (int i = 0; i < DATA_CLASSES.length; i++) {
                    if (DATA_CLASSES[i].equals(name)) {
                        return super.resolveClass(desc);
                    }
                }
                throw new InvalidClassException(name,
                    "not part of a task list");
            }
        };
    }
    
    /**
     * The GUI object is created before the configuration is read because the warnings go through
     * it, while gui.create runs only after the categories and file name are settled.
     */
    public Machdas() {
        gui = new GUI(this);
        Util.init();
        if (loadConfiguration()) {
            activateConfiguration();
            if (configuration.loadAtStart) {
                if (!load()) {
                    gui.warn("Konnte die T"
                        + "\u00E4" // ä
                        + "tigkeitsliste nicht laden!");
                    categories.addDefaultCategories();
                    // Clearing the name stops a later guiSaveFile from overwriting the file that
                    // failed to load; it will ask for a new name instead.
                    dataFilename = null;
                }
            } else {
                categories.addDefaultCategories();
            }
        } else {
            gui.warn("Die Konfigurationsdatei konnte nicht geladen werden!\n" +
                "Bitte im Konfigurationsmenü eine neue Konfigurationsdatei " + 
                "anlegen.");
            // Falls back to a default configuration so that later reads such as
            // configuration.saveAtExit in guiExit have an object to use.
            configuration = new Configuration();
            categories.addDefaultCategories();
        }
        gui.create();
        guiChangeTasks();
        gui.display();
    }

    public static void main(String[] args) {
        new Machdas();
    }

    /**
     * Reads the configuration object from configFilename in the working directory; any read or
     * class error gives false and leaves configuration as it was.
     */
    public boolean loadConfiguration() {
        try (FileInputStream istream = new FileInputStream(configFilename)) {
            ObjectInputStream objectIn = new ObjectInputStream(istream);
            configuration = (Configuration) objectIn.readObject();
        } catch (ClassNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }
        
    public boolean saveConfiguration() {
        try (FileOutputStream ostream =
                new FileOutputStream(configFilename)) {
            ObjectOutputStream objectOut = new ObjectOutputStream(ostream);
            objectOut.writeObject(configuration);
            objectOut.flush();
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Copies the stored file name and the category and priority filters into the fields that load
     * and the view methods use.
     */
    public void activateConfiguration() {
        dataFilename = configuration.filename;
        categoryFilter = configuration.filterCategory;
        minViewPriority = configuration.filterPriority;
    }

    /**
     * Reads the current tasks, the old tasks and the categories in that order, matching save. An
     * EOFException counts as success, keeping whatever was already read; a missing file, a class
     * outside DATA_CLASSES or any other IO error gives false.
     */
    public boolean load() {
        try (FileInputStream istream = new FileInputStream(dataFilename)) {
            ObjectInputStream objectIn = openDataStream(istream);
            // Reihenfolge der Serialisierung beachten!
            curTasks.setTasks((Vector) objectIn.readObject());
            oldTasks.setTasks((Vector) objectIn.readObject());
            categories = (TaskCategories) objectIn.readObject();
            // Change flags are cleared only after all three objects were read, because setTasks
            // marks both lists as changed and a fresh load should not prompt on exit.
            curTasks.resetChanged();
            oldTasks.resetChanged();
            Task.resetChanged();
            categories.resetChanged();
        } catch (ClassNotFoundException e) {
            return false;
        } catch (EOFException e) {
            // File is TOO short
            return true;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the same three objects in the order load expects and clears every change flag only
     * after the flush succeeded. A null dataFilename makes FileOutputStream throw
     * NullPointerException, which is reported as false.
     */
    public boolean save() {
        try (FileOutputStream ostream =
                new FileOutputStream(dataFilename)) {
            ObjectOutputStream objectOut = new ObjectOutputStream(ostream);
            objectOut.writeObject(curTasks.getTasks());
            objectOut.writeObject(oldTasks.getTasks());
            objectOut.writeObject(categories);
            objectOut.flush();
            ostream.close();
            curTasks.resetChanged();
            oldTasks.resetChanged();
            Task.resetChanged();
            categories.resetChanged();
        } catch (IOException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }

    // Getter & Setter
    
    protected Configuration getConfiguration() {
        return configuration;
    }

    protected TaskPriorities getPriorities() {
        return priorities;
    }

    protected TaskCategories getCategories() {
        return categories;
    }

    protected void setCategories(TaskCategories categories) {
        this.categories = categories;
    }

    // Task-Listen Verwaltung

    protected void moveTaskToOld (Task task) {
        // Adds before removing so the task is never held by neither list while listeners are
        // notified.
        oldTasks.addTask(task);
        curTasks.removeTask(task);
    }

    protected void moveTaskToCur (Task task) {
        curTasks.addTask(task);
        oldTasks.removeTask(task);
    }

    // Methoden für Events aus der GUI

    protected void guiSaveFileAs() {
        // The dialog result replaces the old name even when it is null, so a cancelled dialog
        // leaves no file name and shows the failure warning.
        dataFilename = gui.SaveDialog(dataFilename);
        if ((dataFilename != null) && save()) {
            gui.changeName(dataFilename);
        } else {
            gui.warn("Speichern fehlgeschlagen!");
        }
    }

    protected boolean guiSaveFile() {
        // Only an unnamed list opens the dialog; otherwise the existing file is overwritten
        // silently.
        if (dataFilename == null) {
            dataFilename = gui.SaveDialog(dataFilename);
        }
        if ((dataFilename != null) && save()) {
            gui.changeName(dataFilename);
            return true;
        } else {
            gui.warn("Speichern fehlgeschlagen!");
        }
        return false;
    }

    protected void guiLoadFile() {
        dataFilename = gui.LoadDialog();
        if ((dataFilename != null) && load()) {
            gui.changeName(dataFilename);
            gui.changeCategories(categories);
            guiChangeTasks();
        } else {
            gui.warn("Laden fehlgeschlagen!");
            // Clears the name after any failed load so a later save cannot overwrite a file that
            // was not loaded.
            dataFilename = null;
        }
    }

    /**
     * Returns true when the program may close. With saveAtExit on, the list is saved without
     * asking and a failed save keeps the program open; otherwise the user is asked only if a task,
     * either list or the categories changed.
     */
    protected boolean guiExit() {
        if (configuration.saveAtExit) {
            return guiSaveFile();
        }
        if (Task.haveChanged() || curTasks.hasChanged() ||
            oldTasks.hasChanged() || categories.haveChanged()) {
            int choice = gui.messageBox("Veränderte Tätigkeitsliste" + 
                " vor dem Beenden speichern?", "Machdas beenden" );
            // CANCEL aborts the exit; NO falls through to return true without saving.
            if (choice == CANCEL) {
                return false;
            } else if (choice == YES) {
                return guiSaveFile();
            }
        }
        return true;
    }

    protected void guiMinPriorityChange(int newPrio) {
        minViewPriority = newPrio;
        guiChangeTasks();
    }

    protected void guiFilterCategoryChange(String newCategory) {
        categoryFilter = newCategory;
        guiChangeTasks();
    }

    /**
     * Refreshes the display for the view in showTasks, for example after a filter change or a
     * load.
     */
    protected void guiChangeTasks() {
        switch (showTasks) {
            case CURRENT:
                guiChangeToCurTasks();
                break;
            case FUTURE:
                guiChangeToFutTasks();
                break;
            case PASSED:
                guiChangeToOldTasks();
                break;
        }
    }

    protected void guiChangeToOldTasks() {
        // The passed view uses only the priority and category filters, with no date test, and
        // disables adding because new tasks always go into curTasks.
        gui.setTasks(oldTasks.
            getFilteredTasks(minViewPriority, categoryFilter));
        gui.enableAddTask(false);
        showTasks = PASSED;
    }

    protected void guiChangeToCurTasks() {
        gui.setTasks(
            curTasks.getCurTasks(minViewPriority, categoryFilter));
        gui.enableAddTask(true);
        showTasks = CURRENT;
    }

    protected void guiChangeToFutTasks() {
        gui.setTasks(
            curTasks.getFutTasks(minViewPriority, categoryFilter));
        gui.enableAddTask(true);
        showTasks = FUTURE;
    }

    /**
     * The list to change is chosen by the current view, so showTasks must match what the GUI
     * displays.
     */
    protected void guiTaskRemoved(Task task) {
        if (showTasks == PASSED) {
            oldTasks.removeTask(task);
        } else {
            curTasks.removeTask(task);
        }
    }

    /**
     * Tasks can only be added from the current or future view; in the passed view the task is only
     * reported on the console and kept in no list.
     */
    protected void guiTaskAdded(Task task) {
        if (showTasks == PASSED) {
            // This is not allowed!
            System.out.println("?? Neuen Task zu abgelaufener taskList hinzugefügt ?!?!!");
        } else {
            curTasks.addTask(task);
        }
    }

    protected void guiTaskReactivated(Task task) {
        if (showTasks == PASSED) {
            moveTaskToCur(task);
        } else {
            System.out.println("?? Neuen Task reaktivieren ?!?!!");
        }
    }

    /**
     * Marks a task done. A one-off task is stamped and moved to the old list. A repeating task
     * gets its next dates from Repeat.calcNext and stays current unless calcNext reports no
     * further occurrence. Returns true only when the recalculated task still belongs to the view
     * shown.
     */
    protected boolean guiTaskCompleted(Task task) {
        Date now = new Date();
        if (task.getRepeat() != null) {
            // Erst Tage berechnen !!!
            Repeat tmpRepeat = task.getRepeat();
            // getRepeat returns a copy, so the updated copy must be written back with setRepeat
            // for the completion date to reach the task.
            tmpRepeat.setLastCompleted(now);
            task.setRepeat(tmpRepeat);
            if (!task.getRepeat().calcNext(task)) {
                task.setCompleted(now);
                moveTaskToOld(task);
                return false; // damit der Task sich nicht verschiebt,
                // denn der wurde schon in die OldList getan.
            }
            // Nur Taskliste aktualisieren, wenn der Task noch fuer die
            //   aktuelle Tätigkeitsliste interessant ist, also wenn der
            //   Tätigkeitsliste gezeigt wurde, aktuell und in der
            //   nahen Zukunft faellig ist.
            if ((showTasks == CURRENT) && task.getFrom().before(now)) {
                // Example: an every-day repeat with showForXdays 3 completed now gets until
                // tomorrow and from two days ago, which is before now, so it stays in the current
                // view and true is returned.
                return true;
            } else if ((showTasks == FUTURE) && task.getFrom().after(now)) {
                return true;
            } else {
                return false;
            }
        } else {
            task.setCompleted(now);
            moveTaskToOld(task);
            return false; // damit der Task sich nicht verschiebt,
                          // denn der wurde schon in die OldList getan.
        }
    }

    protected void guiEditTask(Task task) {
        // editor braucht nicht comitted werden, da nur Methoden von Task
        // aufgerufen werden.
    }
}
