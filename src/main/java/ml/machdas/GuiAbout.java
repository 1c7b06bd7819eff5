/*
 * Opens a small About window showing the logo, the version from parentGui.mainMachdas.VERSION, two
 * credit lines and an OK button. The static active field allows only one such window at a time.
 * While it is set, constructing another GuiAbout just focuses the open shell. The shell's dispose
 * listener frees the logo image and clears active, so a later call can open a fresh window.
 */
package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class GuiAbout
{
    Shell shell;
    /**
     * Shared by all instances; it is set in the constructor before the shell is built and reset by
     * disposeThis when that shell is disposed.
     */
    private static GuiAbout active = null;
    
    public GuiAbout(GUI parentGui)
    {
        super();    

        if (active == null) {  
            active = this;
            // A null display makes SWT use the current or default display. The style omits
            // SWT.CLOSE, so the OK button is what disposes the shell.
            shell = new Shell((Display) null, SWT.BORDER | SWT.TITLE);
        
            Display display = shell.getDisplay();
            
            // The logo path is resolved relative to this class's package. If the resource is
            // missing, the stream is null and SWT rejects it with an exception.
            Image imageSplash = new Image(display, GuiAbout.class.getResourceAsStream("images/MachdasLogo150.png"));

            Label labelVersion, labelAuthor1, labelAuthor2;
            Button buttonOk;

            shell.setImage(parentGui.icon);
            shell.setText(" über Machdas ");
            shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));       
            FormLayout layout = new FormLayout();
            shell.setLayout(layout);
        
            // An Image holds a native resource that the label does not release, so it is disposed
            // here together with the window. Clearing active here covers closing by any route, not
            // only OK.
            shell.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed( DisposeEvent e ) { imageSplash.dispose(); disposeThis(); }
            });
        
            // This label gets no layout data, so FormLayout puts it at the top-left corner. The
            // version label is attached below it, and the other widgets hang off that chain.
            Label labelSplash = new Label(shell, SWT.NO_BACKGROUND);
            labelSplash.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));   
            labelSplash.setImage(imageSplash);
            
            labelVersion = new Label(shell, SWT.NONE);
            labelVersion.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));   
            labelVersion.setText("Version "+parentGui.mainMachdas.VERSION);
            
            labelAuthor1 = new Label(shell, SWT.NONE);
            labelAuthor1.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));   
            labelAuthor1.setText("Ein Programm von");
            
            labelAuthor2 = new Label(shell, SWT.NONE);
            labelAuthor2.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));   
            labelAuthor2.setText("Erika Beispiel");
            
            buttonOk = new Button(shell, SWT.PUSH | SWT.CENTER);
            buttonOk.setText("OK");
            buttonOk.addSelectionListener( new SelectionAdapter()
            {  public void widgetSelected(SelectionEvent e) {  shell.dispose(); }});
            
            // The version line and the second credit line span from the left to the right edge, so
            // their center alignment centers them under the logo.
            FormData formData = new FormData();
            formData.top = new FormAttachment(labelSplash, 0);
            formData.left = new FormAttachment(0, +5);
            formData.right = new FormAttachment(100, +5);    
            labelVersion.setLayoutData(formData);
            labelVersion.setAlignment(SWT.CENTER);

            formData = new FormData();
            formData.top = new FormAttachment(labelVersion, +5);
            formData.left = new FormAttachment(0, +5);
            labelAuthor1.setLayoutData(formData);
            
            formData = new FormData();
            formData.top = new FormAttachment(labelAuthor1, 0);
            formData.left = new FormAttachment(0, +5);
            formData.right = new FormAttachment(100, +5);    
            labelAuthor2.setLayoutData(formData);
            labelAuthor2.setAlignment(SWT.CENTER);

            // Only the top and right sides are attached, so the OK button keeps its preferred size
            // and sits at the right under the last credit line.
            formData = new FormData();
            formData.top = new FormAttachment(labelAuthor2, 0);
            formData.right = new FormAttachment(100, 0);    
            buttonOk.setLayoutData(formData);

            shell.pack();
            shell.open();    
        } else {    active.setFocus(); } 
    }
    
    private void setFocus() { shell.setFocus(); }
    
    /**
     * Without this, active would stay set and every later GuiAbout would only try to focus a
     * disposed shell.
     */
    final void disposeThis() {  active = null; }
}
