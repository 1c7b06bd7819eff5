/*
 * Preferences dialog for the load-at-start and save-at-exit flags, the data file name, and whether
 * new tasks open in the editor. displayData copies these four values from the shared Configuration
 * into the widgets when the dialog opens. storeData writes them back into that same object only
 * when the save button is pressed, followed by parentGui.saveConfiguration. The filter fields and
 * saveWindowSize are not touched here. A static active field keeps a single dialog open and is
 * cleared on dispose.
 */
package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiPreferences
{
	Shell shell;
	GUI parentGui;
    /**
     * This is the caller's Configuration itself, not a copy, so storeData changes it in place.
     */
    private Configuration mainConfig;
    Text textFilename;
    private Button buttonFile;
    private Button buttonOk, buttonCancel;
    private Button buttonLoadAtStart, buttonSaveAtExit, buttonNewTaskInEditor;
	
    
    private void displayData() {
        buttonLoadAtStart.setSelection(mainConfig.loadAtStart);
        textFilename.setText(mainConfig.filename);
        buttonSaveAtExit.setSelection(mainConfig.saveAtExit);
        buttonNewTaskInEditor.setSelection(mainConfig.addTaskDialog);
    }  
    
    /**
     * Must run before saveConfiguration so the saved configuration carries the widget states.
     * Cancel skips it and leaves the configuration unchanged.
     */
    final void storeData() {
        mainConfig.loadAtStart = buttonLoadAtStart.getSelection();
        mainConfig.filename = textFilename.getText();
        mainConfig.saveAtExit =  buttonSaveAtExit.getSelection();
        mainConfig.addTaskDialog = buttonNewTaskInEditor.getSelection();
    }

    private void createWidgets(Shell parent) {
        buttonLoadAtStart = new Button(parent, SWT.CHECK);
        buttonLoadAtStart.setText("Tätigkeitsliste bei Programmstart automatisch laden");
                
        buttonSaveAtExit = new Button(parent, SWT.CHECK);
        buttonSaveAtExit.setText("Tätigkeitsliste bei Programmende automatisch speichern"); 
        
        buttonNewTaskInEditor = new Button(parent, SWT.CHECK);
        buttonNewTaskInEditor.setText("Neue Tätigkeiten im Bearbeitungsfenster erstellen"); 
        
        // The form layout later places this button next to the file name field, replacing the
        // bounds set here.
        buttonFile = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonFile.setBounds(150,  200, 50, 25);
        buttonFile.setText("Datei auswählen");
        buttonFile.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // FileDialog gives null on Cancel; then the field keeps its text.
                String filename = parentGui.FileDialog(textFilename.getText(), SWT.OPEN);
                if (filename != null) textFilename.setText(filename); }});
        
        buttonOk = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonOk.setText("Konfiguration speichern");
        buttonOk.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            { 
                // Fields are copied into mainConfig before saveConfiguration, and the shell is
                // disposed last, since the widgets can no longer be read after dispose.
                storeData();
                parentGui.saveConfiguration();
                shell.dispose();
            }
        });
        
        buttonCancel = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonCancel.setText("Abbrechen");
        buttonCancel.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e)
            { 
                shell.dispose();
            }
        });
        
        // Created last, but arrangeWidgets positions it under the first checkbox and places the
        // file button and the second checkbox relative to it.
        textFilename = new Text(shell, SWT.BORDER);
    }
    
    /**
     * Checkboxes stack from the top left. The file name field is indented 15 pixels under the
     * first one with a fixed width of 160, and the file button follows at its right, sharing its
     * bottom edge. Cancel and OK sit at the bottom right.
     */
    private void arrangeWidgets() {
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 0);
        formData.left = new FormAttachment(0, 0);
        buttonLoadAtStart.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(buttonLoadAtStart, 5);
        formData.left = new FormAttachment(buttonLoadAtStart, 15, SWT.LEFT);
        formData.width = 160;
        textFilename.setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(textFilename, 0, SWT.BOTTOM);
        formData.left = new FormAttachment(textFilename, 5);    
        buttonFile.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(textFilename, 5);
        formData.left = new FormAttachment(0, 0);
        buttonSaveAtExit.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(buttonSaveAtExit, 5);
        formData.left = new FormAttachment(0, 0);
        buttonNewTaskInEditor.setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(100, 0);
        formData.right = new FormAttachment(100, 0);    
        buttonCancel.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(buttonCancel, 0, SWT.TOP);
        formData.right = new FormAttachment(buttonCancel, -5);    
        buttonOk.setLayoutData(formData);
    }
    
    /**
     * Shared by all instances and non-null while a preferences dialog is open, so a second
     * constructor call just focuses it.
     */
    private static GuiPreferences active = null;

    GuiPreferences(GUI gui, Configuration config)
    {
        super();    
        if (active == null) {
            active = this;
            parentGui = gui;
            mainConfig = config;
        
            shell = new Shell();
            shell.setSize(300, 200);
            shell.setText("Machdas Konfiguration");
            shell.setImage(gui.icon);
                    
            shell.addDisposeListener(new DisposeListener() { public void widgetDisposed( DisposeEvent e ) { disposeThis(); }});

        
            FormLayout layout = new FormLayout();
            layout.marginHeight = 5;
            layout.marginWidth = 5;
            shell.setLayout(layout);
        
            // The widgets must exist before arrangeWidgets sets their layout data and displayData
            // fills them.
            createWidgets(shell);
            arrangeWidgets();
            
            displayData();
            
            shell.open();
        }else {    active.setFocus(); } 
    }
    
    private void setFocus() { shell.setFocus(); }
    private void disposeThis() { active = null; }

    public void dispose() {
    }
}
