/*
 * Builds the SWT main window of the task manager: a menu bar, a row of view and filter controls, a
 * task table driven by a JFace TableViewer, and four action buttons. User actions are handled by
 * small listener classes that read the table's single selected task, change the shared taskList
 * and pass the event on to the mainMachdas callbacks. TaskList change notifications come back
 * through ContentProvider, which updates only the affected rows. The caller must construct the
 * object, call create() to build the widgets, then call display(), which blocks in the event loop
 * until the shell is disposed. Column order is fixed by the index constants, which must match
 * columnNames, the TableColumn array and the cell editor array.
 */
package ml.machdas;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * GUI - Klasse
 */
public class GUI {
    /**
     * Set by run() from the shell, so it stays null until display() starts the event loop;
     * create() uses its own local variable instead.
     */
    private Display display;
    private Shell shell;
    /**
     * Loaded in create() and released in dispose(); SWT images hold native resources that the
     * garbage collector does not free.
     */
    protected Image icon;
    protected Machdas mainMachdas;
    /**
     * Holds this so the inner listener classes and anonymous adapters can pass the GUI itself,
     * where a bare this would mean the listener.
     */
    GUI thisGui;
    private Table table;
    /**
     * One TableColumn per entry of columnNames, indexed by the constants DUMMY to COMPLETED;
     * enableAddTask later resizes the FROM and COMPLETED entries through it.
     */
    private TableColumn column[];
    TableViewer tableViewer;
    /**
     * The viewer's input, holding the tasks currently shown; every add, remove and change of a row
     * goes through it so that its listeners, including ContentProvider, stay in step.
     */
    protected TaskList taskList = new TaskList();

    private static final String DUMMY_COLUMN = "dummy";   //Keine Belegung
    private static final String TITLE_COLUMN = "title";   //Nur Text
    private static final String CATEGORY_COLUMN = "category";   //Nur Liste
    private static final String FROM_COLUMN = "from";    //Nur Text
    private static final String UNTIL_COLUMN = "until";  //Nur Text
    private static final String PRIORITY_COLUMN = "priority";  //Nur Liste
    private static final String COMPLETED_COLUMN = "completed";

    /**
     * Property names in table column order; each string's position must equal its index constant
     * (title at 1, priority at 5), because setColumnProperties maps columns to properties by
     * position and getPrioChoices matches against PRIORITY_COLUMN.
     */
    private String[] columnNames = new String[] {DUMMY_COLUMN, TITLE_COLUMN, CATEGORY_COLUMN, FROM_COLUMN, UNTIL_COLUMN, PRIORITY_COLUMN, COMPLETED_COLUMN};

    //Simplified Column Names
    public static final int DUMMY     =0;
    /**
     * Each index is its predecessor plus one, giving DUMMY 0, TITLE 1, CATEGORY 2, FROM 3, UNTIL
     * 4, PRIORITY 5 and COMPLETED 6, the seven positions of columnNames.
     */
    public static final int TITLE     =DUMMY+1;
    public static final int CATEGORY  =TITLE+1;
    public static final int FROM      =CATEGORY+1;
    public static final int UNTIL     =FROM+1;
    public static final int PRIORITY  =UNTIL+1;
    public static final int COMPLETED =PRIORITY+1;

    /**
     * Highest valid column index, 6; a column added after COMPLETED needs this constant moved with
     * it.
     */
    public static final int LASTCOLUMN=COMPLETED;

    private Menu menuBar;
    private MenuItem fileMenuHeader;
    private MenuItem fileLoadItem;
    private MenuItem fileSaveItem;
    private MenuItem fileSaveAsItem;
    private MenuItem fileExitItem;
    private MenuItem taskMenuHeader;
    private Menu taskMenu;
    private MenuItem taskAddItem;
    private MenuItem taskEditItem;
    private MenuItem taskCompleteItem;
    private MenuItem taskDeleteItem;
    private MenuItem taskReactivateItem;
    private MenuItem categoryEditItem;
    private MenuItem configMenuHeader;
    private Menu configMenu;
    private MenuItem configurationItem;
    private MenuItem helpMenuHeader;
    private Menu helpMenu;
    private MenuItem helpHomepageItem;
    private MenuItem helpAboutItem;
    private Button addButton;
    private Button editButton;
    private Button completeButton;
    private Button deleteButton;
    private Combo comboCategory;
    /**
     * Parallel to the columns; the DUMMY and COMPLETED slots are left null, so JFace offers no
     * in-place editor for those cells.
     */
    private CellEditor[] editors;
    /**
     * Kept as a field so changeCategories can replace its items when the category set changes.
     */
    private ComboBoxCellEditor comboCategoryTable;


    /**
     * Constructor: remembers the Machdas instance
     */
    public GUI(Machdas machdas) {
        // Only stores references; no widget exists until create() is called.
        mainMachdas = machdas;
        thisGui = this;
    }

    /**
     * Creates the shell and its widgets
     */
    public void create() {
        // The shell must exist before changeName, which writes its title; with an empty text the
        // title becomes "Machdas", the version and two trailing spaces.
        shell = new Shell();
        changeName("");
        Display display = shell.getDisplay();
        // The icon is read from the classpath resource images/MachdasIcon32.png, resolved relative
        // to this class's package.
        icon = new Image(display, GUI.class.getResourceAsStream("images/MachdasIcon32.png"));
        shell.setImage(icon);
        GridLayout layout = new GridLayout();
        shell.setLayout( layout );
        createMenu(shell);
        // Everything below the menu bar lives in this composite, which takes the shell's single
        // grid cell.
        Composite composite = new Composite(shell,SWT.NONE);
        addWidgets(composite);
        // Disposing the shell disposes this child too, so this listener runs GUI.dispose when the
        // window goes away, freeing the label provider and the icon.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                thisGui.dispose();
            }
        });
    }

    public void display () {
        // The close request is passed to mainMachdas.guiExit; a false result becomes doit=false,
        // which vetoes the close so the window stays open. It is registered here rather than in
        // create, so it exists only once display is called.
        shell.addShellListener(new ShellAdapter() {
            //if shell is closed customly
            public void shellClosed(ShellEvent e) {
                    e.doit=mainMachdas.guiExit();
            }
        });
        // Fixed start size of 780 by 500 pixels; the table grabs the extra space inside it.
        shell.setSize(780, 500);
        shell.open();
        // Blocks here until the shell is disposed, so display returns only after the window has
        // gone.
        run(shell);
    }

    /**
     * runs the event loop until the shell is disposed
     */
    private void run(Shell shell) {
        display = shell.getDisplay();
        while(! shell.isDisposed()) {
            // readAndDispatch returns false when no event is pending; sleeping then avoids busy
            // looping until the next event wakes the thread.
            if (! display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Closes and disposes the shell.
     */
    public void close() {
        // shell.close() disposes the shell only when the shell-closed listener lets it close.
        shell.close();
    }

    /**
     * Makes everything clean after GUI window is disposed.
     */

    public void dispose() {
        // Called from the composite's dispose listener; it releases what the widget tree does not
        // own, namely the viewer's label provider and the icon image.
        tableViewer.getLabelProvider().dispose();
        icon.dispose();
    }

    /**
     * creates the main Menu in shell
     */
    private void createMenu(Shell shell) {
        // An ampersand before a letter marks that letter as the mnemonic. Each listener class is
        // instantiated afresh per item, so menu entries and the buttons with the same names share
        // behaviour but not listener objects.
        menuBar = new Menu(shell, SWT.BAR);
        /*
         * DATEI-Menu
         */
        fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
        fileMenuHeader.setText("&Datei");
        Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
        fileMenuHeader.setMenu(fileMenu);
        fileLoadItem = new MenuItem(fileMenu, SWT.PUSH);
        fileLoadItem.setText("&Laden");
        fileLoadItem.addSelectionListener(new LoadListener());
        fileSaveItem = new MenuItem(fileMenu, SWT.PUSH);
        fileSaveItem.setText("&Speichern");
        fileSaveItem.addSelectionListener(new SaveListener());
        fileSaveAsItem = new MenuItem(fileMenu, SWT.PUSH);
        fileSaveAsItem.setText("Speichern &unter");
        fileSaveAsItem.addSelectionListener(new SaveAsListener());
        // Separator item; it takes no listener.
        new MenuItem(fileMenu,SWT.SEPARATOR);
        fileExitItem = new MenuItem(fileMenu, SWT.PUSH);
        fileExitItem.setText("B&eenden");
        fileExitItem.addSelectionListener(new ExitListener());

        /*
         * TÄTIGKEIT-Menu
         */
        taskMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
        taskMenuHeader.setText("&Tätigkeit");
        taskMenu = new Menu(shell, SWT.DROP_DOWN);
        taskMenuHeader.setMenu(taskMenu);
        taskAddItem = new MenuItem(taskMenu, SWT.PUSH);
        taskAddItem.setText("&Hinzufügen");
        taskAddItem.addSelectionListener(new AddNewTaskListener());
        taskEditItem = new MenuItem(taskMenu, SWT.PUSH);
        taskEditItem.setText("&Bearbeiten");
        taskEditItem.addSelectionListener(new EditTaskListener());
        taskCompleteItem = new MenuItem(taskMenu, SWT.PUSH);
        taskCompleteItem.setText("&Abschließen");
        taskCompleteItem.addSelectionListener(new CompleteTaskListener());
        taskDeleteItem = new MenuItem(taskMenu, SWT.PUSH);
        taskDeleteItem.setText("&Löschen");
        taskDeleteItem.addSelectionListener(new DelTaskListener());
        taskReactivateItem = new MenuItem(taskMenu, SWT.PUSH);
        taskReactivateItem.setText("&Reaktivieren");
        // Reaktivieren is enabled only while enableAddTask(false) is in effect, the mode in which
        // adding and completing are switched off.
        taskReactivateItem.addSelectionListener(new ReactivateTaskListener());
        new MenuItem(taskMenu,SWT.SEPARATOR);
        categoryEditItem = new MenuItem(taskMenu,SWT.PUSH);
        categoryEditItem.setText("&Kategorien bearbeiten");
        categoryEditItem.addSelectionListener(new EditCategoryListener());

        /*
         * EINSTELLUNGEN-Menu
         */
        configMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
        configMenuHeader.setText("&Einstellungen");
        configMenu = new Menu(shell, SWT.DROP_DOWN);
        configMenuHeader.setMenu(configMenu);
        configurationItem = new MenuItem(configMenu, SWT.PUSH);
        configurationItem.setText("&Konfiguration");
        configurationItem.addSelectionListener(new PreferencesListener());

        /*
         * HILFE-Menu
         */
        helpMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
        helpMenuHeader.setText("&Hilfe");
        helpMenu = new Menu(shell, SWT.DROP_DOWN);
        helpMenuHeader.setMenu(helpMenu);
        helpHomepageItem = new MenuItem(helpMenu, SWT.PUSH);
        helpHomepageItem.setText("&Homepage");
        helpHomepageItem.addSelectionListener(new LaunchHpListener());
        helpAboutItem = new MenuItem(helpMenu, SWT.PUSH);
        helpAboutItem.setText("&Über Machdas");
        helpAboutItem.addSelectionListener(new ShowSplashListener());

        // Without this the menus exist but are not shown in the window.
        shell.setMenuBar( menuBar );
    }

    /**
     * adds all Widgets to the composite object
     */
    private void addWidgets(Composite composite) {
        // The composite fills the shell and grows with it.
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        composite.setLayoutData(gridData);
        // Seven grid columns: the two filter groups span 3 and 4 cells and fill the first row, the
        // table spans all 7 in the second, and the four buttons take the first four cells of the
        // third row, so creation order sets the layout.
        GridLayout layout = new GridLayout(7,false);
        layout.marginWidth = 4;
        composite.setLayout(layout);
        createFilterWidgets(composite);
        createTable(composite);
        // The viewer wraps the existing table, so createTable must run first.
        createTableViewer();
        tableViewer.setContentProvider(new ContentProvider());
        tableViewer.setLabelProvider(new GuiTableLabelProvider(thisGui));
        // setInput must follow setContentProvider: it calls ContentProvider.inputChanged, which
        // subscribes to taskList, and then fills the rows from getElements.
        tableViewer.setInput(taskList);
        createButtons(composite);
    }

    private void createFilterWidgets(Composite parent) {
        // Builds two groups: radio buttons choosing which task list mainMachdas supplies, and
        // combos setting a minimum priority and a category filter.
        Group chooseList = new Group(parent, SWT.NONE);
        chooseList.setText("Tätigkeiten anzeigen");
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        chooseList.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.horizontalSpan = 3;
        chooseList.setLayoutData(gridData);

        // Radio buttons sharing a parent are mutually exclusive in SWT, so selecting one deselects
        // the others.
        Button[] listChoise = new Button[3];

        listChoise[0] = new Button(chooseList, SWT.RADIO);
        // Initially it is selected
        listChoise[0].setSelection(true);
        listChoise[0].setText("aktuell");
        // Calling setSelection from code fires no selection event, so guiChangeToCurTasks is not
        // invoked at start-up.
        listChoise[0].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                mainMachdas.guiChangeToCurTasks();
            }
        });

        listChoise[1] = new Button(chooseList, SWT.RADIO);
        listChoise[1].setText("zukünftig");
        listChoise[1].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                mainMachdas.guiChangeToFutTasks();
            }
        });

        listChoise[2] = new Button(chooseList, SWT.RADIO);
        listChoise[2].setText("abgeschlossen");
        listChoise[2].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                mainMachdas.guiChangeToOldTasks();
            }
        });

        Group chooseFilter = new Group(parent, SWT.NONE);
        chooseFilter.setText("Anzeige filtern");
        GridLayout gridLayoutCF = new GridLayout();
        gridLayoutCF.numColumns = 4;
        chooseFilter.setLayout(gridLayoutCF);
        GridData gridDataCF = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridDataCF.horizontalSpan = 4;
        chooseFilter.setLayoutData(gridDataCF);

        // PRIORITY COMBO BOX
        new Label(chooseFilter, SWT.NONE).setText("Priorität:");
        Combo comboPrio = new Combo(chooseFilter, SWT.READ_ONLY);
        // Items come straight from the priority array, so the selection index passed on is an
        // index into that array; index 0 is preselected.
        comboPrio.setItems(mainMachdas.getPriorities().getPriorityArray());
        comboPrio.select(0);
        comboPrio.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Combo cb = (Combo)e.getSource();
                mainMachdas.guiMinPriorityChange(cb.getSelectionIndex());
            }
        });

        // CATEGORY COMBO BOX
        new Label(chooseFilter, SWT.NONE).setText("Kategorie:");
        comboCategory = new Combo(chooseFilter, SWT.READ_ONLY);
        comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
        // "Alle" is inserted at position 0, shifting every category down by one; it stands for no
        // category filter.
        comboCategory.add("Alle", 0);
        comboCategory.select(0);
        comboCategory.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Combo cb = (Combo)e.getSource();
                // Index 0 sends null to clear the filter; any other index sends the shown category
                // name. For example, with categories A and B the items are Alle, A, B, and picking
                // index 2 sends "B".
                if (cb.getSelectionIndex()==0) {
                    mainMachdas.guiFilterCategoryChange(null);
                } else {
                    mainMachdas.guiFilterCategoryChange(cb.getText());
                }
            }
        });
    }

    /**
     * creates the buttons below the table
     */

    private void createButtons(Composite parent) {
        // Each of the four buttons gets the same width hint of 80 pixels and left alignment in its
        // grid cell.
        addButton = new Button(parent, SWT.CENTER | SWT.PUSH);
        addButton.setText("Hinzufügen");
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.widthHint = 80;
        addButton.setLayoutData(gridData);
        addButton.addSelectionListener(new AddNewTaskListener());

        editButton = new Button(parent, SWT.CENTER | SWT.PUSH);
        editButton.setText("Bearbeiten");
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.widthHint = 80;
        editButton.setLayoutData(gridData);
        editButton.addSelectionListener(new EditTaskListener());

        completeButton = new Button(parent, SWT.CENTER | SWT.PUSH);
        completeButton.setText("Abschließen");
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.widthHint = 80;
        completeButton.setLayoutData(gridData);
        completeButton.addSelectionListener(new CompleteTaskListener());

        deleteButton = new Button(parent, SWT.CENTER | SWT.PUSH);
        deleteButton.setText("Löschen");
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.widthHint = 80;
        deleteButton.setLayoutData(gridData);
        deleteButton.addSelectionListener(new DelTaskListener());
    }

    /**
     * creates the table in which the tasks are displayed
     */
    private void createTable(Composite parent) {
        // SINGLE allows at most one selected row, which the listeners rely on by reading only
        // getFirstElement; FULL_SELECTION highlights the whole row.
        int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
        table = new Table(parent, style);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        gridData.grabExcessVerticalSpace = true;
        // Spans all seven columns of the parent grid, so the table occupies a row of its own.
        gridData.horizontalSpan = 7;
        table.setLayoutData(gridData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // Sized from columnNames, seven entries, so the index constants address it directly.
        column = new TableColumn[columnNames.length];

        // The explicit index argument places each column at the position its constant names; DUMMY
        // is a narrow unlabelled column without a sorter.
        column[DUMMY] = new TableColumn(table, SWT.CENTER, DUMMY);
        column[DUMMY].setText(" ");
        column[DUMMY].setWidth(20);

        column[TITLE] = new TableColumn(table, SWT.LEFT, TITLE);
        column[TITLE].setText("Tätigkeit");
        column[TITLE].setWidth(440);
        column[TITLE].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Each header click installs a fresh sorter for that column.
                tableViewer.setSorter(new GuiDisplaySorter(thisGui,TITLE));
            }
        });

        column[CATEGORY] = new TableColumn(table, SWT.LEFT, CATEGORY);
        column[CATEGORY].setText("Kategorie");
        column[CATEGORY].setWidth(100);
        column[CATEGORY].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tableViewer.setSorter(new GuiDisplaySorter(thisGui,CATEGORY));
            }
        });

        column[FROM] = new TableColumn(table, SWT.CENTER, FROM);
        column[FROM].setText("ab");
        column[FROM].setWidth(60);
        column[FROM].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tableViewer.setSorter(new GuiDisplaySorter(thisGui,FROM));
            }
        });

        column[UNTIL] = new TableColumn(table, SWT.CENTER, UNTIL);
        column[UNTIL].setText("bis zum");
        column[UNTIL].setWidth(60);
        column[UNTIL].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tableViewer.setSorter(new GuiDisplaySorter(thisGui,UNTIL));
            }
        });

        column[PRIORITY] = new TableColumn(table, SWT.LEFT, PRIORITY);
        column[PRIORITY].setText("Priorität");
        column[PRIORITY].setWidth(70);
        column[PRIORITY].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tableViewer.setSorter(new GuiDisplaySorter(thisGui,PRIORITY));
            }
        });

        column[COMPLETED] = new TableColumn(table, SWT.CENTER, COMPLETED);
        column[COMPLETED].setText("Abgeschlossen am");
        // Starts at 60 pixels; enableAddTask switches it between 0 and 60 depending on the view
        // mode.
        column[COMPLETED].setWidth(60);
        column[COMPLETED].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tableViewer.setSorter(new GuiDisplaySorter(thisGui,COMPLETED));
            }
        });
    }


    /**
     * Creates the ColumnViewer for the table
     */
    private void createTableViewer() {
        // The hash lookup set next lets the viewer find a task's row quickly in the add, remove
        // and update calls coming from ContentProvider.
        tableViewer = new TableViewer(table);
        //configure Table Viewer
        tableViewer.setUseHashlookup(true);
        // Gives the viewer and its cell modifier one property name per column, taken from
        // columnNames in column order.
        tableViewer.setColumnProperties(columnNames);
        // One slot per column; slots left unset stay null.
        editors = new CellEditor[columnNames.length];

        TextCellEditor textEditor = new TextCellEditor(table);
        ((Text) textEditor.getControl()).setTextLimit(80);
        // The title editor accepts at most 80 characters of input.
        editors[TITLE]=textEditor;
        // Category choices are copied into the editor at creation; changeCategories swaps them in
        // place later.
        comboCategoryTable = new ComboBoxCellEditor(table, mainMachdas.getCategories().getCategoryArray(), SWT.READ_ONLY);
        editors[CATEGORY]=comboCategoryTable;
        textEditor = new TextCellEditor(table);
        editors[FROM]=textEditor;
        textEditor = new TextCellEditor(table);
        editors[UNTIL]=textEditor;
        // Priority choices are set here and are not refreshed by changeCategories.
        editors[PRIORITY] = new ComboBoxCellEditor(table, mainMachdas.getPriorities().getPriorityArray(), SWT.READ_ONLY);

        tableViewer.setCellEditors(editors);
        // Edits made in cells go through GuiCellModifier, which receives both mainMachdas and this
        // GUI.
        tableViewer.setCellModifier(new GuiCellModifier(mainMachdas, this));
        // Rows start sorted by the UNTIL column until a header click installs another sorter.
        tableViewer.setSorter(new GuiDisplaySorter(thisGui,UNTIL));
        // Double-clicking a row opens the same editor dialog as Bearbeiten.
        tableViewer.addDoubleClickListener(new EditTaskListener());
    }



    /**
     * Der ContentProvider liefert der View die Daten - im vorliegenden Fall die Tasks der TaskList.
     */
    class ContentProvider implements IStructuredContentProvider, GuiITaskListViewer {
        /**
         * Moves the change subscription from the old input list to the new one, so the provider
         * listens to the current list; a null side is skipped, as for the old input on the first
         * setInput.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (newInput != null)  ((TaskList) newInput).addChangeListener(this);
            if (oldInput != null) ((TaskList) oldInput).removeChangeListener(this);
        }
        public void dispose() {
            // Unsubscribes from the field taskList, which is the input set in addWidgets.
            taskList.removeChangeListener(this);
        }
        /**
         * The parent argument is ignored; rows always come from taskList's current tasks.
         */
        public Object[] getElements(Object parent) { return taskList.getTasks().toArray(); }
        /**
         * These callbacks come from TaskList and turn its change events into incremental viewer
         * updates; update with null properties redraws one row's labels, while refresh re-reads
         * every element.
         */
        public void addTask(Task task) { tableViewer.add(task); }
        public void removeTask(Task task) { tableViewer.remove(task); }
        public void updateTask(Task task) { tableViewer.update(task, null); }
        public void updateTask() { tableViewer.refresh(); }
    }

    /**
     * selection of "Speichern"
     */
    class SaveListener implements SelectionListener {
        /**
         * The menu listeners below pass straight to mainMachdas or open a dialog; only
         * widgetSelected is acted on, and widgetDefaultSelected is left empty.
         */
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            mainMachdas.guiSaveFile();
        }
    }

    /**
     * selection of "Speichern unter"
     */
    class SaveAsListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            mainMachdas.guiSaveFileAs();
        }
    }

    /**
     * Selection of "Laden"
     */
    class LoadListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            mainMachdas.guiLoadFile();
        }
    }

    /**
     * Selection of "Beenden"
     */
    class ExitListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            // Goes through shell.close(), so the Beenden item meets the same guiExit check as the
            // window's close button.
            thisGui.close();
        }
    }

    /**
     * Selection of "Über Machdas"
     */
    class ShowSplashListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            // No reference to the dialog is kept here; it receives this GUI.
            new GuiAbout(thisGui);
        }
    }

    /**
     * Selection of "Homepage"
     */
    class LaunchHpListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            // First tries the Windows shell's start command; exec throws when cmd.exe cannot be
            // launched, as on other systems, which leads to the sh fallback.
            try {
                  Runtime.getRuntime().exec( new String[] { "cmd.exe", "/c", "start http://machdas-home.example/machdas.html" } );
            }   catch (Exception e) {
                try {
                    // The || chain tries each listed browser in turn and moves on only when the
                    // previous command exits with failure; exec returns once sh has started, so
                    // every browser failing raises no exception here.
                    Runtime.getRuntime().exec( new String[] { "sh", "-c", "mozilla-firefox http://machdas-home.example/machdas.html || konqueror http://machdas-home.example/machdas.html || netscape http://machdas-home.example/machdas.html || mozilla http://machdas-home.example/machdas.html || opera http://machdas-home.example/machdas.html || lynx http://machdas-home.example/machdas.html" } );
                } catch (Exception e2) {
                    // Reached only when neither cmd.exe nor sh could be started.
                    warn("Konnte keinen Browser starten!\nBesuchen Sie http://machdas-home.example");
                }
            }
        }
    }

    /**
     * Selection of "Hinzufügen"
     */
    class AddNewTaskListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            // The task is created in the shown list first, which makes ContentProvider add its
            // row, and mainMachdas is told afterwards; the editor dialog opens only when the
            // configuration flag addTaskDialog is set.
            Task tmpTask=taskList.addTask();
            mainMachdas.guiTaskAdded(tmpTask);
            if (mainMachdas.getConfiguration().addTaskDialog) {
                GuiEditTask taskEditor=new GuiEditTask();
                taskEditor.activate(thisGui, tmpTask);
            }
        }
    }

    /**
     * Selection of "Löschen"
     */
    class DelTaskListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            // getFirstElement is null when no row is selected, and the action then does nothing;
            // the row leaves the shown list before mainMachdas hears of the removal.
            Task task = (Task) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
            if (task != null) {
                taskList.removeTask(task);
                mainMachdas.guiTaskRemoved(task);
            }
        }
    }

    /**
     * Selection of "Reaktivieren"
     */
    class ReactivateTaskListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            // The task leaves the shown list first, and mainMachdas.guiTaskReactivated handles it
            // from there; with no selection nothing happens.
            Task task = (Task) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
            if (task != null) {
                taskList.removeTask(task);
                mainMachdas.guiTaskReactivated(task);
            }
        }
    }

    /**
     * Selection of "Bearbeiten"
     */
    class EditTaskListener implements SelectionListener, IDoubleClickListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            doit();
        }
        public void doubleClick(DoubleClickEvent event) {
            doit();
        }
        /**
         * Shared by the Bearbeiten menu item, the button and a double-click on a row; with no
         * selection no dialog opens.
         */
        public void doit() {
            Task task = (Task) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
            if (task != null) {
                GuiEditTask taskEditor=new GuiEditTask();
                taskEditor.activate(thisGui, task);
            }
        }
    }

    /**
     * Selection of "Abschließen"
     */
    class CompleteTaskListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            Task task = (Task) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
            if (task != null) {
                // A true result from guiTaskCompleted keeps the row and redraws it with its new
                // state; false takes the task out of the shown list.
                if (mainMachdas.guiTaskCompleted(task))  taskList.taskChanged(task);
                else taskList.removeTask(task);
            }
        }
    }

    /**
     * Selection of "Kategorien bearbeiten"
     */
    class EditCategoryListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            new GuiEditCategories(thisGui,mainMachdas.getCategories());
        }
    }

    /**
     * Selection of "Konfiguration"
     */
    class PreferencesListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
        }
        public void widgetSelected(SelectionEvent event) {
            new GuiPreferences(thisGui,mainMachdas.getConfiguration());
        }
    }

    /**
     * Returns the priority labels only for the "priority" property, and an empty array for any
     * other column name, including null.
     */
    public String[] getPrioChoices(String property) {
        if (PRIORITY_COLUMN.equals(property)) return mainMachdas.getPriorities().getPriorityArray();
        else return new String[0];
    }



    /**
     * Used to enable and disable addTask button and menu item
     */
    public void enableAddTask (boolean shouldWork) {
        // true gives the normal task view: adding and completing enabled, Reaktivieren disabled,
        // FROM shown at 60 pixels and COMPLETED hidden. false gives the reverse, a view where
        // tasks can only be reactivated.
        taskAddItem.setEnabled(shouldWork);
        addButton.setEnabled(shouldWork);
        taskCompleteItem.setEnabled(shouldWork);
        taskReactivateItem.setEnabled(!shouldWork);
        completeButton.setEnabled(shouldWork);
        if (shouldWork){
            column[FROM].setWidth(60);
            column[FROM].setResizable(true);
            // Width 0 together with setResizable(false) hides the column and keeps the user from
            // dragging it open.
            column[COMPLETED].setWidth(0);
            column[COMPLETED].setResizable(false);
        }
        else {
            column[FROM].setWidth(0);
            column[FROM].setResizable(false);
            column[COMPLETED].setWidth(60);
            column[COMPLETED].setResizable(true);
        }
    }

    /**
     * React on changing or adding TaskCategories
     */
    public void changeCategories(TaskCategories newCat) {
        // The new category set is stored in mainMachdas first, so the refresh below reads the
        // updated array.
        mainMachdas.setCategories(newCat);

        //Update Combo Boxes
        comboCategory.setEnabled(false);
        // The current filter text is remembered and written back after the items are replaced, so
        // the same entry is shown again when it still exists; the combo stays disabled during the
        // swap.
        String tmpString=comboCategory.getText();
        comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
        comboCategory.add("Alle",0);
        comboCategory.setText(tmpString);
        comboCategory.setEnabled(true);

        comboCategoryTable.deactivate();
        comboCategoryTable.setItems(mainMachdas.getCategories().getCategoryArray());
        comboCategoryTable.activate();
    }

    /**
     * Save configuration
     */
    protected void saveConfiguration() {
        mainMachdas.saveConfiguration();
    }

    /**
     * Refresh all Task Lines in the TableView
     */
    public void refreshTable() {
        // Asks taskList to report every task as changed to its listeners, such as ContentProvider.
        taskList.allTasksChanged();
    }

    /**
     * Refresh one Task Line in the TableView
     */
    public void taskChanged(Task task) {taskList.taskChanged(task);}

    public Vector getTasks() {return taskList.getTasks();}

    public TaskPriorities getPriorities() {return mainMachdas.getPriorities();}

    public void setTasks(Vector sVector) {
        // The new vector replaces the shown tasks, then every row is refreshed.
        taskList.setTasks(sVector);
        refreshTable();
    }

    /**
     * Arrays.asList gives a fixed-size view backed by columnNames: add or remove throws, and set
     * writes into the array.
     */
    public List getColumnNames() {return Arrays.asList(columnNames);}


    public String LoadDialog() {
        // A null filename means no name is preset in the dialog.
        return FileDialog(null, SWT.OPEN);
    }

    public String SaveDialog(String filename) {
        return FileDialog(filename, SWT.SAVE);
    }

    public String FileDialog(String filename, int style) {
        // A temporary shell parents the dialog and is disposed once open returns. The result is
        // the chosen path, or null when the user cancels; the *.nm filter comes first and is the
        // one active at start.
        Shell shell = new Shell();
        FileDialog dialog = new FileDialog (shell, style);
        dialog.setFilterNames (new String [] {"Tätigkeitslisten (*.nm)", "Alle Dateien (*.*)"});
        dialog.setFilterExtensions (new String [] {"*.nm", "*.*"});
        dialog.setFileName(filename);
        String path = dialog.open ();
        shell.dispose();
        return path;
    }

    /**
     *  displays a warning message
     */
    public void warn(String message){
        // A temporary parent shell again; open blocks until OK is pressed, then the shell is
        // disposed.
        Shell parent = new Shell();
        MessageBox popup=new MessageBox(parent,SWT.OK|SWT.ICON_WARNING);
        popup.setText("Machdas");
        popup.setMessage(message);
        popup.open();
        parent.dispose();
    }


    //returns 1 for yes, 2 for no and 0 for cancel

    public int messageBox(String message, String title) {
        // Modal to the main shell; any return value other than yes, no or cancel is treated as
        // cancel.
        MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL  | SWT.ICON_WARNING);
        box.setText(title);
        box.setMessage(message);
        int choice=box.open();
        switch(choice) {
        case SWT.YES: return Machdas.YES;
        case SWT.NO: return Machdas.NO;
        case SWT.CANCEL: return Machdas.CANCEL;
        default: return Machdas.CANCEL;
        }
    }

    public void changeName (String text) {
        // The title is "Machdas", the VERSION constant, two spaces and the given text.
        shell.setText("Machdas "+mainMachdas.VERSION+"  "+text);
    }
}
