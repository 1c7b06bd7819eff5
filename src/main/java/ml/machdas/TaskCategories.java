/*
 * Keeps the ordered list of category names and an unsaved-changes flag that add, delete and rename
 * raise and the controller clears after load or save.
 */
package ml.machdas;

import java.io.Serializable;
import java.util.Vector;

public class TaskCategories implements Serializable, Cloneable {

    private static final long serialVersionUID = -7527516137600377690L;

    /**
     * Transient, so a deserialized or cloned object starts unchanged.
     */
    private transient boolean changed = false;
    private Vector categories = new Vector();

    public TaskCategories() {
        super();
    }

    // Overridden methods from Object

    public Object clone() {
        TaskCategories newTC = new TaskCategories();
        // Copies the list itself but shares the String elements, which cannot be modified.
        newTC.categories = (Vector) categories.clone();
        return newTC;
    }

    // other methods

    public boolean haveChanged() {
        return this.changed;
    }

    protected void resetChanged() {
        this.changed = false;
    }

    /**
     * Does not raise the flag, so the defaults alone never trigger an exit prompt.
     */
    public void addDefaultCategories() {
    	categories.add("-");
    	categories.add("privat");
    	categories.add("Beruf");
    	categories.add("Hobby");
    	categories.add("Familie");
    	categories.add("Sport");
    	categories.add("Einkaufen");
    }
 
	public String[] getCategoryArray() {
		return (String[]) categories.toArray(new String[] {});
	}

	public void addCategory(String newCat) {
		categories.add(newCat);
        changed = true;
    } 

    public boolean delCategory(String delCat) {
        // todo: check if category is used !!!
        if (categories.removeElement(delCat)) {
            changed = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Renames the first entry equal to oldCat in place, keeping its position in the list.
     */
    public boolean chgCategory(String oldCat, String modCat) {
        int index = categories.indexOf(oldCat);
        if (index != -1) {
		    categories.set(index, modCat);
            changed = true;
            return true;
        } else {
            return false;
        }
	}
	
}
