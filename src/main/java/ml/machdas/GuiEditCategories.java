/*
 * Dialog for adding, renaming and deleting task categories. It edits the object returned by
 * categories.clone() and hands it to parentGui.changeCategories only when OK is pressed with at
 * least one category left. Cancel or closing the window drops the edits. Like the other dialogs,
 * it uses a static active field to keep one instance open, cleared by a dispose listener. After
 * each edit the list is refilled from categories.getCategoryArray(), so it mirrors the working
 * object.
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiEditCategories
{
    Shell shell;
    TaskCategories categories;
    GUI parentGui;
    Text categoryText;
    private Button buttonAdd, buttonChange, buttonDel;
    private Button buttonOk,     buttonCancel;
    List list;
    
    /**
     * Non-null while a category dialog exists; a second constructor call then only focuses that
     * dialog.
     */
    private static GuiEditCategories active = null;

    GuiEditCategories(GUI gui, TaskCategories taskCategories)
    {
        super();    
        if (active == null) {
            active = this;
            parentGui = gui;
            categories = (TaskCategories) taskCategories.clone();
        
            shell = new Shell();
            shell.setSize(190, 300);
            shell.setText("Kategorien ändern");
            shell.setImage(gui.icon);
            
            shell.addDisposeListener(new DisposeListener() { public void widgetDisposed( DisposeEvent e ) { disposeThis(); }});

            FormLayout layout = new FormLayout();
            layout.marginHeight = 5;
            layout.marginWidth = 5;
            shell.setLayout(layout);
            
            // createWidgets must run before arrangeWidgets, which sets layout data on the widgets
            // it creates.
            createWidgets(shell);           

            arrangeWidgets();
            shell.open();
        }else {    active.setFocus(); }
    }
    
    private void setFocus() { shell.setFocus(); }
    private void disposeThis() { active = null; }

    public void dispose() {
    }

    private void createWidgets(Shell parent) {
        list = new List (shell, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        list.setItems(categories.getCategoryArray());
        // Selecting an entry copies its name into the text field, which Change then uses as the
        // new name.
        list.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (list.getSelectionIndex() != -1) categoryText.setText(list.getItem(list.getSelectionIndex()) );
            }});
        
        categoryText = new Text(shell, SWT.BORDER);
         
        buttonAdd = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonAdd.setText("Hinzufügen");
        buttonAdd.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
               // Adds the field's text untrimmed; empty or duplicate names are passed to
               // addCategory as they are.
               categories.addCategory(categoryText.getText());
               list.setItems(categories.getCategoryArray());
            }});
        
        buttonChange = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonChange.setText("Ändern");
        buttonChange.addSelectionListener( new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e)
            { 
               // Needs a list selection; the selected old name and the field's new text go to
               // chgCategory.
               if (list.getSelectionIndex() != -1)
            	   {
                   String selected = list.getItem(list.getSelectionIndex());
                   categories.chgCategory(selected, categoryText.getText());
                   list.setItems(categories.getCategoryArray());
            	   }
            }});
        
        buttonDel = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonDel.setText("Löschen");
        buttonDel.addSelectionListener( new SelectionAdapter() 
        { 
            public void widgetSelected(SelectionEvent e)
            { 
                // Without a selection, Delete does nothing; otherwise the selected name is removed
                // and the list refilled.
                if (list.getSelectionIndex() != -1) 
             	   {
                    String selected = list.getItem(list.getSelectionIndex());
                    categories.delCategory(selected);
                    list.setItems(categories.getCategoryArray());
                   }
            }});
        
        buttonOk = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonOk.setText("Daten übernehmen");
        buttonOk.addSelectionListener(new SelectionAdapter() 
        { 
            public void widgetSelected(SelectionEvent e)
            { 
        		// The item count mirrors the working categories, so at least one category must
        		// remain. Otherwise the dialog stays open and shows a warning.
        		if (list.getItemCount() == 0) {
        			parentGui.warn("Mindestens eine Kategorie muss existieren.");
        		} else {
                    parentGui.changeCategories(categories);
                    shell.dispose();
        		}
            }
        });
        
        buttonCancel = new Button(shell, SWT.PUSH | SWT.CENTER);
        buttonCancel.setText("Abbrechen");           
        buttonCancel.addSelectionListener(new SelectionAdapter() 
        {  
            // Cancel disposes the shell without calling changeCategories, which drops the edits.
            public void widgetSelected(SelectionEvent e) { shell.dispose(); }});    

    }
    
    /**
     * The layout is built from the bottom right upward. Cancel sits in the corner and OK to its
     * left, with the three edit buttons 15 pixels above them. The text field sits above the
     * buttons, and the list fills the space from the top down to the field; both are inset 40
     * pixels on each side.
     */
    private void arrangeWidgets() {       
        FormData formData = new FormData();
        formData.bottom = new FormAttachment(100, 0);
        formData.right = new FormAttachment(100, 0);    
        buttonCancel.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(buttonCancel, 0, SWT.TOP);
        formData.right = new FormAttachment(buttonCancel, -5);    
        buttonOk.setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(buttonCancel, -15);
        formData.right = new FormAttachment(100, 0);
        buttonDel.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(buttonDel, 0, SWT.TOP);
        formData.right = new FormAttachment(buttonDel, -5);
        buttonChange.setLayoutData(formData);
     
        formData = new FormData();
        formData.top = new FormAttachment(buttonChange, 0, SWT.TOP);
        formData.right = new FormAttachment(buttonChange, -5);
        buttonAdd.setLayoutData(formData);
        
        formData = new FormData();
        formData.bottom = new FormAttachment(buttonDel, -5);
        formData.left = new FormAttachment(0, 40);
        formData.right = new FormAttachment(100, -40);    
        categoryText.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(0, 0);
        formData.bottom = new FormAttachment(categoryText, -5);
        formData.left = new FormAttachment(0, 40);
        formData.right = new FormAttachment(100, -40);    
        list.setLayoutData(formData);
    }
}
