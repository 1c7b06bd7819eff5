/*
 * An SWT dialog that edits one Task in place. The constructor creates only the shell; activate
 * stores the task and the parent GUI, builds the widgets, lays them out with FormLayout and fills
 * them from the task through displayData. While the dialog is open, listeners filter keystrokes
 * and reformat date fields on Enter or on focus loss. They also switch the repeat controls on and
 * off through enableRepeatGui, based on the repeat checkbox and the six radio rows. The OK button
 * runs storeData, which writes every field back into the same Task object and notifies
 * parentGui.taskList and parentGui; Cancel just disposes the shell, and because storeData is the
 * only method here that changes the task, nothing is saved in that case.
 */
package ml.machdas;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Each instance owns one shell; activate must run once, after construction and before any listener
 * fires, because the listeners and displayData use the fields that activate sets.
 */
public class GuiEditTask {
	/**
	 * The object passed in by the caller is changed directly by storeData, so the caller sees the
	 * edits without receiving a copy back.
	 */
	private Task task;
	private GUI parentGui;
	private Shell shell;

	/**
	 * Index 0 is Sunday ("So"), so with comboOffset a stored weekday value of 1 means Sunday and 7
	 * means Saturday ("Sa").
	 */
	private String wochenTage[] = { "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa" };
	/**
	 * Week-of-month choices for the fifth repeat row; they are stored as 1 to 4 after the
	 * comboOffset shift.
	 */
	private String weekOfMonth[] = { "1.", "2.", "3.", "4." };
	/**
	 * Day choices for the "day of the month" and "day before month end" rows, so stored values for
	 * those rows range from 1 to 28.
	 */
	private String monatsTage[] = { "1.", "2.", "3.", "4.", "5.", "6.", "7.", "8.", "9.", "10.", "11.", "12.", "13.", 
			"14.", "15.", "16.", "17.", "18.", "19.", "20.", "21.", "22.", "23.", "24.", "25.", "26.", "27.", "28." };

	private Text titleText;
	private Text fromText;
	private Text untilText;
	private Label completedText;
	private Combo comboPrio;
	private Combo bereichCombo;
	private Text descriptionArea;
	private Button activateRepeat;
	/**
	 * Radio buttons for the six repeat rows; repeatChoice[i] belongs to row i+1 in enableRepeatGui
	 * and to repeat base i+1 in displayData.
	 */
	private Button repeatChoice[];
	/**
	 * Labels of the repeat group: 17 to 22 open rows 1 to 6, and the pairs 0, 2/3, 4/5, 6/7, 8/9
	 * and 10/11 follow them; 12 to 16 belong to the begin, end, show-before and last-completed
	 * area, and 16 shows the last completion date.
	 */
	private Label repeatLabel[];
	/**
	 * Combos by row: 0 is the weekday of row 2, 4 the day of row 3, 5 the day of row 4, 3 and 1
	 * the week and weekday of row 5, and 2 the weekday of row 6.
	 */
	private Combo repeatCombo[];
	/**
	 * Inputs 0 to 5 hold the count or interval of rows 1 to 6; 6 holds the begin date, 7 the end
	 * date and 8 the number of days shown in advance.
	 */
	private Text repeatTextInput[];
	private Button okButton;
	private Button cancelButton;
	private Group repeatGroup;
	private Label completedLabel;
	private Label prioLabel;
	private Label bereichLabel;
	private Label titleLabel;
	private Label beschreibLabel;
	private Label untilLabel;
	private Label fromLabel;
	
	/**
	 * Turns a 1-based row or repeat-base number into a repeatChoice index. For example, row 3
	 * becomes repeatChoice[2].
	 */
	private static final int repeatChoicesOffset = -1;
	/**
	 * A stored value is the combo index minus comboOffset, so index + 1. For example, index 3
	 * becomes 4. displayData adds comboOffset to go back.
	 */
	private static final int comboOffset = -1;
	
	/**
	 * A snapshot of the task's start date when the dialog opened; verifyDate puts it back into
	 * fromText when the typed text is not a date.
	 */
	private Date fromDate;
	/**
	 * The fallback and default for the repeat begin field: the existing repeat's begin date, or
	 * the time of activation when the task has no repeat.
	 */
	private Date beginDate;
	
	/**
	 * Only the shell and its outer layout are made here, because the combos built later need
	 * parentGui, which is first known in activate.
	 */
	public GuiEditTask() {
		shell = new Shell();
		shell.setText("Tätigkeit bearbeiten");

		//positioniere im form
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		shell.setLayout(layout);
	}

	public void activate(GUI gui, Task taskFromGUI) {
		task = taskFromGUI;
		parentGui = gui;

		// gui.icon is read here, so activate needs a parent GUI whose icon is already set.
		shell.setImage(gui.icon);

		// Date is mutable, so cloning keeps the fallback at the value it had on opening, no matter
		// what later happens to the task's own Date object.
		fromDate = (Date) task.getFrom().clone();
		if (task.getRepeat() != null) beginDate = (Date) task.getRepeat().getBegin().clone();
		else beginDate = new Date();
		
		// The order matters: arrangeWidgets attaches layout data to widgets that createWidgets
		// must already have made, and displayData needs both the widgets and the combo items in
		// place.
		createWidgets(shell);
		arrangeWidgets();
		displayData();

		// cleanup after gui disposed
		final GuiEditTask thisGui = this;
		// Closing the window, OK and Cancel all end in shell disposal, so this hook runs on every
		// exit path.
		shell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				thisGui.dispose();
			}
		});

		// A fixed start size; the repeat group has a set size, and the description area takes up
		// whatever vertical space remains.
		shell.setSize(675, 520);
		shell.open();
	}

	public void dispose() {
	}

	/**
	 * All controls sit directly on parent, except the repeat controls, which sit in repeatGroup
	 * and are positioned against the group's own edges.
	 */
	private void createWidgets(Composite parent) {
		titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setText("Tätigkeitsbezeichnung");

		titleText = new Text(parent, SWT.BORDER);
		// Caps the title at 80 characters while typing; storeData writes the text as it is.
		titleText.setTextLimit(80);

		bereichLabel = new Label(parent, SWT.NONE);
		bereichLabel.setText("Kategorie");
		
		bereichCombo = new Combo(parent, SWT.READ_ONLY);
		// The category list comes from the main application object; selecting item 0 is a default
		// that displayData replaces with the task's category.
		bereichCombo.setItems(parentGui.mainMachdas.getCategories().getCategoryArray());
		bereichCombo.select(0);

		prioLabel = new Label(parent, SWT.NONE);
		prioLabel.setText("Priorität");

		comboPrio = new Combo(parent, SWT.READ_ONLY);
		// displayData and storeData treat the task priority as an index into this array.
		comboPrio.setItems(parentGui.getPriorities().getPriorityArray());

		beschreibLabel = new Label(parent, SWT.NONE);
		beschreibLabel.setText("ausführliche Beschreibung");
		
		// WRAP and V_SCROLL let long descriptions break at the field width and scroll inside the
		// field.
		descriptionArea = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);

		fromLabel = new Label(parent, SWT.NONE);
		fromLabel.setText("von");

		fromText = new Text(parent, SWT.BORDER);
		// Ten characters is the upper bound for a date text here; the verify filter admits only
		// digits, '.' and '-', and the real parsing happens later in verifyDate and storeData.
		fromText.setTextLimit(10);
		// The key filter, the Enter handler and the focus-loss handler together mean a date field
		// is checked both while typing and when the user leaves it.
		fromText.addVerifyListener(new OnlyDigitsAndLimiterVerify());
		fromText.addSelectionListener(new EnterPressListener());
		fromText.addFocusListener(new LoseFocusListener());
		
		untilLabel = new Label(parent, SWT.NONE);
		untilLabel.setText("bis");
		
		untilText = new Text(parent, SWT.BORDER);
		untilText.setTextLimit(10);
		untilText.addVerifyListener(new OnlyDigitsAndLimiterVerify());
		untilText.addSelectionListener(new EnterPressListener());
		untilText.addFocusListener(new LoseFocusListener());
		
		// OK writes the data back, Cancel leaves the task untouched; both close the shell.
		okButton = new Button(parent, SWT.PUSH | SWT.CENTER);
		okButton.setText("Daten übernehmen");
		okButton.addSelectionListener(new StoreListener());

		cancelButton = new Button(parent, SWT.PUSH | SWT.CENTER);
		cancelButton.setText("Abbrechen");
		cancelButton.addSelectionListener(new ExitListener());

		// A plain label, so the completion date is shown but cannot be edited in this dialog.
		completedText = new Label(parent, SWT.NONE);
		completedLabel = new Label(parent, SWT.NONE);
		completedLabel.setText("Abgeschlossen am ");

		// Toggling this checkbox enables or disables the whole repeat group, and it decides in
		// storeData whether the task keeps a repeat at all.
		activateRepeat = new Button(parent, SWT.CHECK);
		activateRepeat.setText("regelmäßige Wiederholung");
		activateRepeat.addSelectionListener(new ActivateRepeatListener());

		// The group gets its own FormLayout, so attachments to 0 or 100 inside it refer to the
		// group's edges, not the shell's.
		repeatGroup = new Group(parent, SWT.CHECK);
		repeatGroup.setText("Interval");
		FormLayout repeatGroupLayout = new FormLayout();
		repeatGroupLayout.marginWidth = 5;
		repeatGroupLayout.marginHeight = 5;
		repeatGroup.setLayout(repeatGroupLayout);
		
		// Erzeuge GUI Elemente für Wiederholung
		repeatChoice = new Button[6];
		repeatLabel = new Label[23];
		repeatCombo = new Combo[6];
		repeatTextInput = new Text[9];

		// Row 1: repeat every N days, using label 17, input 0 and label 0.
		repeatChoice[0] = new Button(repeatGroup, SWT.RADIO);
		repeatLabel[17] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[17].setText("alle");

		repeatTextInput[0] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[0].setTextLimit(3);
		// OnlyDigitsVerify accepts digits only, so the field holds digits or nothing; an empty
		// field makes parseInt fail in storeData, and the value becomes 1.
		repeatTextInput[0].addVerifyListener(new OnlyDigitsVerify());

		repeatLabel[0] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[0].setText("Tage");

		// Row 2: a weekday every N weeks, using combo 0 and input 1.
		repeatChoice[1] = new Button(repeatGroup, SWT.RADIO);		

		repeatLabel[18] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[18].setText("am");

		repeatCombo[0] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[0].setItems(wochenTage);
		repeatCombo[0].select(0);

		repeatLabel[2] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[2].setText("alle");

		repeatTextInput[1] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[1].setTextLimit(3);
		repeatTextInput[1].addVerifyListener(new OnlyDigitsVerify());

		repeatLabel[3] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[3].setText("Wochen");

		// Row 3: a given day of the month every N months, using combo 4 and input 2.
		repeatChoice[2] = new Button(repeatGroup, SWT.RADIO);
		
		repeatLabel[19] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[19].setText("am");

		repeatCombo[4] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[4].setItems(monatsTage);
		repeatCombo[4].select(0);

		repeatLabel[4] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[4].setText("Tag des Monats alle");

		repeatTextInput[2] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[2].setTextLimit(3);
		repeatTextInput[2].addVerifyListener(new OnlyDigitsVerify());

		repeatLabel[5] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[5].setText("Monate");

		// Row 4: N days before the end of the month every N months, using combo 5 and input 3.
		repeatChoice[3] = new Button(repeatGroup, SWT.RADIO);
		
		repeatLabel[20] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[20].setText("am");

		repeatCombo[5] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[5].setItems(monatsTage);
		repeatCombo[5].select(0);

		repeatLabel[6] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[6].setText("Tag vor Monatsende alle");

		repeatTextInput[3] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[3].setTextLimit(3);
		repeatTextInput[3].addVerifyListener(new OnlyDigitsVerify());

		repeatLabel[7] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[7].setText("Monate");

		// Row 5: the Nth weekday of the month, using two combos whose values storeData packs
		// together with setCodedValue.
		repeatChoice[4] = new Button(repeatGroup, SWT.RADIO);
		
		repeatLabel[21] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[21].setText("am");

		// Combo 3 picks the week and combo 1 picks the weekday; both sit on row 5.
		repeatCombo[3] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[3].setItems(weekOfMonth);
		repeatCombo[3].select(0);

		repeatCombo[1] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[1].setItems(wochenTage);
		repeatCombo[1].select(0);

		repeatLabel[8] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[8].setText("des Monats alle");

		repeatTextInput[4] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[4].setTextLimit(3);
		repeatTextInput[4].addVerifyListener(new OnlyDigitsVerify());

		repeatLabel[9] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[9].setText("Monate");
		
		// Row 6: the last given weekday of the month every N months, using combo 2 and input 5.
		repeatChoice[5] = new Button(repeatGroup, SWT.RADIO);

		repeatLabel[22] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[22].setText("am letzten");

		repeatCombo[2] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[2].setItems(wochenTage);
		repeatCombo[2].select(0);

		repeatLabel[10] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[10].setText("des Monats alle");

		repeatTextInput[5] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[5].setTextLimit(3);
		repeatTextInput[5].addVerifyListener(new OnlyDigitsVerify());

		repeatLabel[11] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[11].setText("Monate");

		// The begin date accepts date characters and is checked on Enter or focus loss like
		// fromText; when its text is not a date, verifyDate falls back to beginDate.
		repeatTextInput[6] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[6].setTextLimit(10);
		repeatTextInput[6].addVerifyListener(new OnlyDigitsAndLimiterVerify());
		repeatTextInput[6].addSelectionListener(new EnterPressListener());
		repeatTextInput[6].addFocusListener(new LoseFocusListener());

		repeatLabel[12] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[12].setText("Beginn ab");

		repeatLabel[13] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[13].setText("Ende zum");

		// The end date has the same filters, but verifyDate has no fallback value for it.
		repeatTextInput[7] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[7].setTextLimit(10);
		repeatTextInput[7].addVerifyListener(new OnlyDigitsAndLimiterVerify());		
		repeatTextInput[7].addSelectionListener(new EnterPressListener());
		repeatTextInput[7].addFocusListener(new LoseFocusListener());

		repeatLabel[14] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[14].setText("Tage vorher anzeigen");
		
		// The number of days a repeated task is shown ahead of its due date, up to three digits.
		repeatTextInput[8] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[8].setTextLimit(3);
		repeatTextInput[8].addVerifyListener(new OnlyDigitsVerify());

		repeatLabel[15] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[15].setText("zuletzt durchgeführt am ");

		// The "-" stays until displayData writes the last completion date of an existing repeat.
		repeatLabel[16] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[16].setText("-");
		
		// Every radio gets its own listener instance; SWT sends a selection event both to the
		// radio that becomes selected and to the one that loses the selection, and each handler
		// recomputes all six rows.
		for (int tmp = 0; tmp <= 5; tmp++) {
			repeatChoice[tmp].addSelectionListener(new RepeatTypeChangedListener());
		}

	}

	/**
	 * positioniere Steuerelemente
	 */
	private void arrangeWidgets() {
		// positioniere titleLabel
		FormData formData = new FormData();
		// Attachments with a number are percentages of the parent (0 is the left or top edge, 100
		// the right or bottom edge); attachments with a control place the widget next to that
		// control, or align it with the given side when SWT.TOP, SWT.LEFT or SWT.BOTTOM is passed.
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		titleLabel.setLayoutData(formData);
		
		// positioniere comboPrio
		formData = new FormData();
		// The top row is built from the right: comboPrio sits at the right edge, bereichCombo sits
		// to its left, and titleText stretches from the left margin up to bereichCombo. Each label
		// is aligned above its control.
		formData.top = new FormAttachment(titleLabel, 5);
		formData.right = new FormAttachment(100, 0);
		formData.width = 60;
		comboPrio.setLayoutData(formData);
		
		// positioniere prioLabel
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		formData.left = new FormAttachment(comboPrio, 0, SWT.LEFT);
		prioLabel.setLayoutData(formData);

		// positioniere bereichCombo
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 5);
		formData.right = new FormAttachment(comboPrio, -5);
		formData.width = 90;
		bereichCombo.setLayoutData(formData);
		
		// positioniere bereichLabel
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		formData.left = new FormAttachment(bereichCombo, 0, SWT.LEFT);
		bereichLabel.setLayoutData(formData);
		
		// positioniere titleText
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 5);
		// Because titleText is attached on both left and right, only the title field widens when
		// the shell grows; the two combos keep their fixed widths.
		formData.right = new FormAttachment(bereichCombo, -5);
		formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		titleText.setLayoutData(formData);

		// positioniere cancelButton
		formData = new FormData();
		// The bottom area is built upward from cancelButton, so moving it moves okButton, the
		// completed row, the repeat group and everything chained above them.
		formData.bottom = new FormAttachment(100, 0);
		formData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(formData);
		
		// positioniere okButton
		formData = new FormData();
		formData.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		formData.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		okButton.setLayoutData(formData);

		//positioniere completedLabel
		formData = new FormData();
		// Placed 10 pixels above the buttons, at the left margin.
		formData.bottom = new FormAttachment(cancelButton, -10);
		formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		completedLabel.setLayoutData(formData);
		
		//positioniere completedText
		formData = new FormData();
		formData.bottom = new FormAttachment(completedLabel, 0, SWT.BOTTOM);
		formData.left = new FormAttachment(completedLabel, 0);
		formData.width = 55;
		completedText.setLayoutData(formData);

		//positioniere repeatGroup
		formData = new FormData();
		// The repeat group starts 20 pixels to the right of the completed date and ends 5 pixels
		// above the buttons.
		formData.left = new FormAttachment(completedText, 20);
		formData.bottom = new FormAttachment(cancelButton, -5);
		// Fixed size; the six rows plus the begin/end area below them have to fit into 220 pixels
		// of height.
		formData.height = 220;
		formData.width = 460;
		repeatGroup.setLayoutData(formData);
		
		
		// alle x Tage
		formData = new FormData();
		// Each row starts with its radio; the next radio is placed 8 pixels below it, and the rest
		// of the row is chained left to right with bottoms aligned.
		formData.top = new FormAttachment(0, 3);
		formData.left = new FormAttachment(0, 0);
		repeatChoice[0].setLayoutData(formData);

		// lid alle [ ] Tage
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatChoice[0], 0, SWT.BOTTOM);
		formData.left = new FormAttachment(repeatChoice[0], 5);
		// A width of 20 is used for the fields and labels that hold up to three characters.
		formData.width = 20;
		repeatLabel[17].setLayoutData(formData);
        
		// positioniere repeatTextInput[0]
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[17], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[17], 5);
        formData.width = 20;
        repeatTextInput[0].setLayoutData(formData);

        formData = new FormData();
        formData.bottom = new FormAttachment(repeatTextInput[0], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatTextInput[0], 5);  
        repeatLabel[0].setLayoutData(formData);
        
		
        // positioniere wochenTag
        formData = new FormData();
        // This pattern repeats for every row: top 8 pixels under the previous radio, left aligned
        // with it.
        formData.top = new FormAttachment(repeatChoice[0], 8);
        formData.left = new FormAttachment(repeatChoice[0], 0, SWT.LEFT);
        repeatChoice[1].setLayoutData(formData);
        
        // positioniere [am Montag ] alle
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatChoice[1], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatChoice[1], 5);
        repeatLabel[18].setLayoutData(formData);

        // positioniere wochentage
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[18], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[18], 5);
        repeatCombo[0].setLayoutData(formData);

        formData = new FormData();
        formData.bottom = new FormAttachment(repeatCombo[0], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatCombo[0], 5);
        repeatLabel[2].setLayoutData(formData);
        
        // positioniere repeatTextInput[1]
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[2], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[2], 5);
        formData.width = 20;
        repeatTextInput[1].setLayoutData(formData);
 
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatTextInput[1], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatTextInput[1], 5);
        repeatLabel[3].setLayoutData(formData);
        
        // positioniere Tag des Monats
        formData = new FormData();
        formData.top = new FormAttachment(repeatChoice[1], 8);
        formData.left = new FormAttachment(repeatChoice[1], 0, SWT.LEFT);
        repeatChoice[2].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatChoice[2], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatChoice[2], 5);
        repeatLabel[19].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[19], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[19], 5);
        repeatCombo[4].setLayoutData(formData);
        
        // positioniere [Tag] des Monats
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatCombo[4], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatCombo[4], 5);
        repeatLabel[4].setLayoutData(formData);
        
        // positioniere repeatTextInput
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[4], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[4], 5);
        formData.width = 20;       
        repeatTextInput[2].setLayoutData(formData);
        
        // Monate
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatTextInput[2], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatTextInput[2], 5);
        repeatLabel[5].setLayoutData(formData);
        
        // Tag vor Monatsende
        formData = new FormData();
        formData.top = new FormAttachment(repeatChoice[2], 8);
        formData.left = new FormAttachment(repeatChoice[2], 0, SWT.LEFT);
        repeatChoice[3].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatChoice[3], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatChoice[3], 5);
        repeatLabel[20].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[20], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[20], 5);
        repeatCombo[5].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatCombo[5], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatCombo[5], 5);
        repeatLabel[6].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[6], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[6], 5);
        formData.width = 20;
        repeatTextInput[3].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatTextInput[3], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatTextInput[3], 5);
        repeatLabel[7].setLayoutData(formData);
        
        // Woche des Monats
        formData = new FormData();
        formData.top = new FormAttachment(repeatChoice[3], 8);
        formData.left = new FormAttachment(repeatChoice[3], 0, SWT.LEFT);
        repeatChoice[4].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatChoice[4], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatChoice[4], 5);
        repeatLabel[21].setLayoutData(formData);
        
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[21], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[21], 5);
        repeatCombo[3].setLayoutData(formData);
        
        // positioniere weitere Wochentage
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatCombo[3], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatCombo[3], 5);
        repeatCombo[1].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatCombo[1], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatCombo[1], 5);
        repeatLabel[8].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[8], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[8], 5);
        formData.width = 20;
        repeatTextInput[4].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatTextInput[4], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatTextInput[4], 5);
        repeatLabel[9].setLayoutData(formData);
        
        //monatsteile
        formData = new FormData();
        formData.top = new FormAttachment(repeatChoice[4], 8);
        formData.left = new FormAttachment(repeatChoice[4], 0, SWT.LEFT);
        repeatChoice[5].setLayoutData(formData);
        
        // am letzten
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatChoice[5], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatChoice[5], 5);
        repeatLabel[22].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[22], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[22], 5);
        repeatCombo[2].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatCombo[2], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatCombo[2], 5);
        repeatLabel[10].setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatLabel[10], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatLabel[10], 5);
        formData.width = 20;
        repeatTextInput[5].setLayoutData(formData);
        
        // Monate
        formData = new FormData();
        formData.bottom = new FormAttachment(repeatTextInput[5], 0, SWT.BOTTOM);
        formData.left = new FormAttachment(repeatTextInput[5], 5);
        repeatLabel[11].setLayoutData(formData);
        
        // [Datum] Beginn ab
        formData = new FormData();
        // The date and show-days fields are anchored to the bottom of the group, separate from the
        // radio rows above them.
        formData.bottom = new FormAttachment(100, 0);
        formData.left = new FormAttachment(0, 0);
        formData.width = 60;
        repeatTextInput[6].setLayoutData(formData);
               
        formData = new FormData();
        // The "Beginn ab" label sits 5 pixels above its input, and the end and show-days columns
        // align their labels with its top.
        formData.bottom = new FormAttachment(repeatTextInput[6], -5);
        formData.left = new FormAttachment(repeatTextInput[6], 0, SWT.LEFT);
        repeatLabel[12].setLayoutData(formData);
        
        // [Datum] Ende zum
        formData = new FormData();
        // Each following column starts 5 pixels to the right of the previous input, and its field
        // sits 5 pixels below its label.
        formData.top = new FormAttachment(repeatLabel[12], 0, SWT.TOP);
        formData.left = new FormAttachment(repeatTextInput[6], 5);
        repeatLabel[13].setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(repeatLabel[13], 5);
        formData.left = new FormAttachment(repeatLabel[13], 0, SWT.LEFT);
        formData.width = 60;
        repeatTextInput[7].setLayoutData(formData);
        
        // [x] Tage vorher anzeigen
        formData = new FormData();
        formData.top = new FormAttachment(repeatLabel[13], 0, SWT.TOP);
        formData.left = new FormAttachment(repeatTextInput[7], 5);
        repeatLabel[14].setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(repeatLabel[14], 5);
        formData.left = new FormAttachment(repeatLabel[14], 0, SWT.LEFT);
        formData.width = 20;
        repeatTextInput[8].setLayoutData(formData);
        
        // Datum der letzten Durchführung
        formData = new FormData();
        // The last completion date is pinned to the bottom-right corner, and its caption is
        // chained to its left.
        formData.bottom = new FormAttachment(100, 0);
        formData.right = new FormAttachment(100, 0);
        formData.width = 55;
        repeatLabel[16].setLayoutData(formData);
        
        // zuletzt durchgeführt am
        formData = new FormData();
        formData.bottom = new FormAttachment(100, 0);
        formData.right = new FormAttachment(repeatLabel[16], 0);
        repeatLabel[15].setLayoutData(formData);
        
        // positioniere activateRepeat
        formData = new FormData();
        // The checkbox sits just above the group, aligned with the group's left edge.
        formData.bottom = new FormAttachment(repeatGroup, -5);
        formData.left = new FormAttachment(repeatGroup, 0, SWT.LEFT);
        activateRepeat.setLayoutData(formData);

        // positioniere fromLabel
        formData = new FormData();
        // The from/until fields are attached below activateRepeat and aligned with the left
        // margin, so they end up beside the repeat group on its left.
        formData.top = new FormAttachment(activateRepeat);
        formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
        fromLabel.setLayoutData(formData);
        
        // positioniere fromText
        formData = new FormData();
        // Both date fields sit 5 pixels under fromLabel; untilLabel is aligned above untilText.
        formData.top = new FormAttachment(fromLabel, 5);
        formData.left = new FormAttachment(fromLabel, 0, SWT.LEFT);
        formData.width = 60;
        fromText.setLayoutData(formData);
		
        // positioniere untilText
        formData = new FormData();
        formData.top = new FormAttachment(fromLabel, 5);
        formData.left = new FormAttachment(fromText, 5);
        formData.width = 60;
        untilText.setLayoutData(formData);
        
        // positioniere untilLabel
        formData = new FormData();
        formData.top = new FormAttachment(fromLabel, 0, SWT.TOP);
        formData.left = new FormAttachment(untilText, 0, SWT.LEFT);
        untilLabel.setLayoutData(formData);
        
        // positioniere beschreibLabel
        formData = new FormData();
        // The description block starts below the priority combo, which in turn sits below the
        // title label.
        formData.top = new FormAttachment(comboPrio, 5);
        formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
        beschreibLabel.setLayoutData(formData);
        
		// positioniere descriptionArea
		formData = new FormData();
		formData.top = new FormAttachment(beschreibLabel, 5);
		formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		formData.right = new FormAttachment(100, 0);
		// descriptionArea is the only control attached both top and bottom, so it grows or shrinks
		// when the shell is resized.
		formData.bottom = new FormAttachment(activateRepeat, -5);
		descriptionArea.setLayoutData(formData);
		
		
	}
	
	/**
	 * Turning repeat on or off enables or disables the general part and the currently selected
	 * row; the other rows were already disabled by displayData or RepeatTypeChangedListener.
	 */
	class ActivateRepeatListener implements SelectionListener {
		public void widgetSelected(SelectionEvent e) {
			// Row 0 covers the group, the radios and the begin, end, show-days and last-completed
			// controls, but not the controls of the individual rows.
			enableRepeatGui(0,activateRepeat.getSelection());
			
			// tmp runs over rows 1 to 6, and tmp + repeatChoicesOffset picks the matching radio 0
			// to 5.
			for (int tmp = 1; tmp <= 6; tmp++) {
				if (repeatChoice[tmp + repeatChoicesOffset].getSelection()) enableRepeatGui(tmp,activateRepeat.getSelection());
			}
			// The begin field is empty only if the task had no repeat when the dialog opened,
			// because displayData fills it otherwise; the first switch-on then fills in beginDate
			// and puts "-" into the end field.
			if (activateRepeat.getSelection() && repeatTextInput[6].getCharCount() == 0) {
				repeatTextInput[6].setText(Util.dateToText(beginDate));
				repeatTextInput[7].setText("-");
			}
		}
		public void widgetDefaultSelected(SelectionEvent event) {}
	}

	/**
	 * Recomputes all six rows from the radio states, so exactly the selected row ends up enabled.
	 */
	class RepeatTypeChangedListener implements SelectionListener {
		public void widgetSelected(SelectionEvent event) {
			// Example: selecting the radio of row 3 enables row 3 (repeatChoice[2]) and disables
			// rows 1, 2, 4, 5 and 6.
			for (int tmp = 1; tmp <= 6; tmp++) {
				enableRepeatGui(tmp,repeatChoice[tmp + repeatChoicesOffset].getSelection());
			}
		}
		public void widgetDefaultSelected(SelectionEvent event) {}
	}

	/**
	 * De/aktiviert die einzelnen Einstellungen der jeweiligen Wiederholungen
	 * 
	 * @param repeatNr Welche der 6 Wiederholungen soll bearbeitet werden? (0 = allgemeine Einstellungen)
	 * @param enable Soll aktiviert (true) oder deaktiviert (false) werden?
	 */
	private void enableRepeatGui(int repeatNr, boolean enable) {
		// Row 0 and rows 1 to 6 touch separate sets of widgets, so callers combine a call for row
		// 0 with calls for the rows; any other number changes nothing.
		switch (repeatNr) {
		case 0: //general un- selection
			// Besides the group, each child is also set explicitly, so every control's own enabled
			// state matches the group.
			repeatGroup.setEnabled(enable);
			repeatChoice[0].setEnabled(enable);
			repeatChoice[1].setEnabled(enable);
			repeatChoice[2].setEnabled(enable);
			repeatChoice[3].setEnabled(enable);
			repeatChoice[4].setEnabled(enable);
			repeatChoice[5].setEnabled(enable);
			
			repeatLabel[12].setEnabled(enable);
			repeatLabel[13].setEnabled(enable);
			repeatLabel[14].setEnabled(enable);
			repeatLabel[15].setEnabled(enable);
			repeatLabel[16].setEnabled(enable);
			
			repeatTextInput[6].setEnabled(enable);
			repeatTextInput[7].setEnabled(enable);
			repeatTextInput[8].setEnabled(enable);
			break;
		// Rows 1 to 6 match repeatChoice[0] to [5] and each switch their own labels, combos and
		// inputs.
		case 1: // alle x Tage
			repeatLabel[17].setEnabled(enable);
			repeatLabel[0].setEnabled(enable);
			repeatTextInput[0].setEnabled(enable);
			break;
		case 2: // Wochentag alle x Wochen
			repeatLabel[18].setEnabled(enable);
			repeatLabel[3].setEnabled(enable);
			repeatLabel[2].setEnabled(enable);
			repeatCombo[0].setEnabled(enable);
			repeatTextInput[1].setEnabled(enable);
			break;
		case 3: // Tag des Monats
			repeatLabel[19].setEnabled(enable);
			repeatLabel[4].setEnabled(enable);
			repeatLabel[5].setEnabled(enable);
			repeatCombo[4].setEnabled(enable);
			repeatTextInput[2].setEnabled(enable);
			break;
		case 4: // Tag vor Monatsende
			repeatLabel[20].setEnabled(enable);
			repeatLabel[6].setEnabled(enable);
			repeatLabel[7].setEnabled(enable);
			repeatCombo[5].setEnabled(enable);
			repeatTextInput[3].setEnabled(enable);
			break;
		case 5: // Wochentag einer Woche des Monats
			repeatLabel[21].setEnabled(enable);
			repeatLabel[8].setEnabled(enable);
			repeatLabel[9].setEnabled(enable);
			repeatCombo[1].setEnabled(enable);
			repeatCombo[3].setEnabled(enable);
			repeatTextInput[4].setEnabled(enable);
			break;
		case 6: // letzter Wochentag des Monats
			repeatLabel[22].setEnabled(enable);
			repeatLabel[10].setEnabled(enable);
			repeatLabel[11].setEnabled(enable);
			repeatCombo[2].setEnabled(enable);
			repeatTextInput[5].setEnabled(enable);
			break;
		}

	}

	/**
	 * Fills every widget from the task; activate calls it once after the widgets exist and are
	 * laid out.
	 */
	private void displayData() {
		// fülle Text Felder
		titleText.setText(task.getTitle());
		// Dates go through Util.dateToText, the same formatter verifyDate uses, so the fields look
		// the same before and after they are checked.
		fromText.setText(Util.dateToText(task.getFrom()));
		untilText.setText(Util.dateToText(task.getUntil()));
		completedText.setText(Util.dateToText(task.getCompleted()));

		// The stored priority is used directly as a combo index; the same index is written back in
		// storeData.
		comboPrio.select(task.getPriority());

		// setText on the read-only combo replaces the default item 0 chosen in createWidgets.
		bereichCombo.setText(task.getCategory());
		
		// A null description leaves the area empty; storeData later writes back its text.
		if (task.getDescription() != null) descriptionArea.setText(task.getDescription());
		 
		
		// All row controls start disabled; at most one row is re-enabled below.
		for (int tmp = 1; tmp <= 6; tmp++) {
			enableRepeatGui(tmp,false);
		}
		
		Repeat repeat;
		if (task.getRepeat() != null) {
			enableRepeatGui(0,true);
			repeat = task.getRepeat();
			activateRepeat.setSelection(true);
			// repeatBase - 1 selects the radio, so the repeat-base constants are expected to be 1
			// to 6 in the same order as the rows that storeData maps them from.
			repeatChoice[repeat.getRepeatBase() + repeatChoicesOffset].setSelection(true);

			repeatTextInput[6].setText(Util.dateToText(repeat.getBegin()));
			repeatTextInput[7].setText(Util.dateToText(repeat.getEnd()));
			repeatTextInput[8].setText(Integer.toString(repeat.getShowForXdays()));
			repeatLabel[16].setText(Util.dateToText(repeat.getLastCompleted()));

			// Each case restores the row's combo, with comboOffset turning the 1-based stored
			// value back into an index, plus its interval, and then enables only that row.
			switch (repeat.getRepeatBase()) {
				case Repeat.EVERYXDAY:
					// Row 1 stores the day count in value and has no separate interval.
					repeatTextInput[0].setText(Integer.toString(repeat.getValue()));
					enableRepeatGui(1,true);
					break;
				case Repeat.DAYOFTHEWEEK:
					// Stored values are 1-based. Adding comboOffset turns them back into combo
					// indices.
					repeatCombo[0].select(repeat.getValue() + comboOffset);
					repeatTextInput[1].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(2,true);
					break;
				case Repeat.DAYOFTHEMONTH:
					repeatCombo[4].select(repeat.getValue() + comboOffset);
					repeatTextInput[2].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(3,true);
					break;
				case Repeat.DAYBEFOREMONTHSEND:
					repeatCombo[5].select(repeat.getValue() + comboOffset);
					repeatTextInput[3].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(4,true);
					break;
				case Repeat.XWEEKYDAYOFTHEMONTH:
					// The packed value is split into week and weekday; for example, week 2 and
					// weekday 3 select "2." and "Di" (indices 1 and 2).
					repeatCombo[3].select(repeat.getCodedWeek() + comboOffset);
					repeatCombo[1].select(repeat.getCodedDay() + comboOffset);
					repeatTextInput[4].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(5,true);
					break;
				case Repeat.LASTXDAYOFTHEMONTH:
					repeatCombo[2].select(repeat.getValue() + comboOffset);
					repeatTextInput[5].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(6,true);
					break;
			}

		}
		else { // normale tätigkeit ohne regelmäßigkeit
			// With no repeat, the first radio is preselected so that switching repeat on later
			// always finds a selected row; the general controls start disabled.
			repeatChoice[0].setSelection(true);
			enableRepeatGui(0,false);
		}
	}

	/**
	 * Copies every widget into the task and notifies the task list; only StoreListener calls it.
	 */
	private void storeData() {
		task.setTitle(titleText.getText());
		
		task.setCategory(bereichCombo.getText());
		// getSelectionIndex gives the index that displayData used in select, and -1 when nothing
		// is selected.
		task.setPriority(comboPrio.getSelectionIndex());
		task.setDescription(descriptionArea.getText());

		// from is replaced only when the text yields a non-null date, otherwise the old start date
		// stays; until is set to whatever textToDate returns, null included.
		if (Util.textToDate(fromText.getText()) != null) task.setFrom(Util.textToDate(fromText.getText()));
		task.setUntil(Util.textToDate(untilText.getText()));
		
		if (activateRepeat.getSelection()) {
			//aktiviere regelmäßige Wiederholung
			Repeat repeat;
			// Reusing the existing Repeat keeps fields this method does not set, such as the last
			// completion date shown in repeatLabel[16].
			if (task.getRepeat() == null) repeat = new Repeat();
			else repeat = task.getRepeat();
			
			// bei ungültiger Zahl wird 1 verwendet
			if (repeatChoice[0].getSelection()) {
				repeat.setRepeatBase(Repeat.EVERYXDAY);
				try {
					// Example: an empty field or "0x" makes parseInt throw, and the catch stores
					// 1; "12" is stored as 12.
					repeat.setValue(Integer.parseInt(repeatTextInput[0].getText()));
				} catch (Exception e) {
					repeat.setValue(1);					
				}
			} else if (repeatChoice[1].getSelection()) {
				repeat.setRepeatBase(Repeat.DAYOFTHEWEEK);
				// Example: "Di" at index 2 is stored as 2 - (-1) = 3.
				repeat.setValue(repeatCombo[0].getSelectionIndex() - comboOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[1].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			} else if (repeatChoice[2].getSelection()) {
				repeat.setRepeatBase(Repeat.DAYOFTHEMONTH);
				// Example: "1." at index 0 is stored as day 1, and "28." at index 27 as day 28.
				repeat.setValue(repeatCombo[4].getSelectionIndex() - comboOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[2].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			} else if (repeatChoice[3].getSelection()) {
				repeat.setRepeatBase(Repeat.DAYBEFOREMONTHSEND);
				// Same mapping as row 3: "3." is stored as 3 days before the end of the month.
				repeat.setValue(repeatCombo[5].getSelectionIndex() - comboOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[3].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			} else if (repeatChoice[4].getSelection()) {
				repeat.setRepeatBase(Repeat.XWEEKYDAYOFTHEMONTH);
				// Week first, then weekday; for example, "3." and "Fr" (indices 2 and 5) are
				// passed as 3 and 6.
				repeat.setCodedValue(repeatCombo[3].getSelectionIndex() - comboOffset, 
						repeatCombo[1].getSelectionIndex() - comboOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[4].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			} else if (repeatChoice[5].getSelection()) {
				repeat.setRepeatBase(Repeat.LASTXDAYOFTHEMONTH);
				repeat.setValue(repeatCombo[2].getSelectionIndex() - comboOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[5].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			}

			
			// Begin and end are stored as parsed, so a field holding "-" or other non-date text
			// passes whatever textToDate returns for it.
			repeat.setBegin(Util.textToDate(repeatTextInput[6].getText()));
			repeat.setEnd(Util.textToDate(repeatTextInput[7].getText()));
			try {
				// An empty or invalid field gives 1 day of advance display.
				repeat.setShowForXdays(Integer.parseInt(repeatTextInput[8].getText()));
			} catch (Exception e) {
				repeat.setShowForXdays(1);
			}

			// The call is made even when the object was reused, so the task is handed the repeat
			// in both cases.
			task.setRepeat(repeat);
		}
		else { //wiederholung entfernen
			// Switching repeat off removes the task's Repeat object completely, including its last
			// completion date.
			task.setRepeat(null);
		}

		// übernehme Änderungen in parentGui.taskList
		parentGui.taskList.taskChanged(task);
	}
	
	/**
	 * untersucht aktuellen Eintrag des eingegebenen feldes auf das korrekte Datumsformat
	 * bei Fehler wird alternativ das bisherige Datum verwendet
	 * 
	 * @param text Textfeld, welches überprüft werden soll
	 */
	private void verifyDate(Text text) {
		// Rewrites the field with the date formatted by Util.dateToText; when the text does not
		// parse, fromText falls back to fromDate and the begin field to beginDate, while the until
		// and end fields get no fallback and tmpDate stays null. fromDate and beginDate are never
		// updated here, so the fallback is the value from when the dialog opened.
		Date tmpDate = Util.textToDate(text.getText());
		
		//Eingegebener String ist kein Datum
		if (tmpDate == null) {
			//setze Datum: von = bisheriges Datum, repeat = beginDate
			if (text == fromText) tmpDate = fromDate;
			else if (text == repeatTextInput[6]) tmpDate = beginDate;
		}
		//Schreibe korrekt formatierten Text in das Textfeld
		text.setText(Util.dateToText(tmpDate));
	}
	
	/**
	 * Übernehme die eingestellten Daten für die Tätigkeit in parentGui.taskList
	 */
	class StoreListener implements SelectionListener {
		/**
		 * storeData first updates the task and parentGui.taskList; then the parent GUI is told;
		 * the shell is disposed last, which runs the dispose hook.
		 */
		public void widgetSelected(SelectionEvent event) {
			storeData();
			parentGui.taskChanged(task);
			shell.dispose();			
		}

		public void widgetDefaultSelected(SelectionEvent event) {}
	}

	/** ExitListener, schließt GUI, übernimm keine veränderten Daten */
	class ExitListener implements SelectionListener {
		/**
		 * Closing without storeData leaves the task exactly as it was before the dialog opened.
		 */
		public void widgetSelected(SelectionEvent event) {
			shell.dispose();
		}

		public void widgetDefaultSelected(SelectionEvent event) {}
	}
	
	class EnterPressListener implements SelectionListener {

		/**
		 * Nothing happens on a plain selection; only Enter (the default selection) triggers the
		 * check.
		 */
		public void widgetSelected(SelectionEvent event) {
		}

		// Enter gedrückt worden
		public void widgetDefaultSelected(SelectionEvent event) {
			// This listener is attached only to Text widgets, so the cast matches every source
			// that reaches it.
			verifyDate((Text) event.getSource());
		}
	}
	
	class LoseFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
		}
		/**
		 * Leaving a date field by mouse or Tab checks it the same way as pressing Enter.
		 */
		public void focusLost(FocusEvent e) {
			verifyDate((Text) e.getSource());
		}
	}
	
	/** Prüft ob nur Nummern eingegeben wurden */
	class OnlyDigitsVerify implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			// e.text is the inserted text, whether typed or pasted; a deletion inserts an empty
			// string, which the * pattern accepts.
			e.doit = e.text.matches("[0-9]*");
		}
	}
	
	/** Prüft ob nur Nummern, Punkte und Minus eingegeben wurden */
	class OnlyDigitsAndLimiterVerify implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			// Besides digits, '.' and '-' are allowed, so "-" can be typed or kept, as
			// ActivateRepeatListener puts it into the end field.
			e.doit = e.text.matches("[\\-0-9\\.]*");
		}
	}

}
