/*
 * Holds one to-do item with title, category, priority, date range, optional repeat rule,
 * completion date and description. Every setter first compares the new value with the stored one
 * and only writes it when they differ, raising a single static change flag shared by all tasks.
 * Date and Repeat values are copied on the way in and out, so callers never share the stored
 * objects. The controller reads this flag through haveChanged and clears it with resetChanged
 * after a load or save.
 */
package ml.machdas;

import java.io.Serializable;
import java.util.Date;

/** we do not synchronize from task to tasklist, because then null again.
    better have inherited classes from task!
    But add or deletion of tasks is done from taklist,
   modifying of fields is done from task, but that must be synced from outside !
*/

public class Task implements Serializable {

    private static final long serialVersionUID = -8710647966424060073L;

    /**
     * One flag for every task; static fields are not serialized, so it is never read from a file.
     */
    private static transient boolean changed = false;

	private String title = "";
    private String category = ""; 
    private int priority = 2;
    private Date from = new Date();
    private Date until;                   //todo: was ist, wenn (wiederholung) aber kein until ??
    private Repeat repeat;
    private Date completed;                        // Date if Task has been completed or null
    private String description;
	
	/**
	 * Because title starts as an empty string, any other title marks the change flag; new
	 * Task("?") alone makes haveChanged true.
	 */
	public Task(String title) {
        super();
        setTitle(title);
    }

    public static boolean haveChanged() {
        return Task.changed;
    }

    protected static void resetChanged() {
        Task.changed = false;
    }

    // Getter und Setter
    
	public String getTitle() {
        return title;
    }
    
    public void setTitle (String string){
         if (checkStringChange(title, string)) {
             this.title = string;
         }
    }  

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        if (checkStringChange(this.description, description)) {
            this.description = description;
        }
    }  

    public String getCategory() {
        return category;
    }
    
    public void setCategory(String string) {
        if (checkStringChange(category, string)) {
            this.category = string;
        }
    }  

    public int getPriority() {
        return priority;
    }
    
    /**
     * Priority is compared with != since it is a primitive; an equal value leaves the flag
     * untouched.
     */
    public void setPriority(int newPriority) {
        if (newPriority != priority) {
            priority = newPriority;
            changed = true;
        }
    }  

    /**
     * Returns a copy so that changing the returned Date does not alter the task without setting
     * the change flag.
     */
    public Date getFrom() {
        if (from != null) {
            return (Date) from.clone();
        } else {
            return null;
        }
    }
    
    public void setFrom(Date date) {
        if (checkDateChange(from, date)) {
            if (date == null) {
                from = null;
            } else if (from != null) {
                // Reuses the stored Date object and copies only its time value, so the caller's
                // Date is never stored.
                from.setTime(date.getTime());
            } else {
                from = (Date) date.clone();
            }
        }
    }  

    public Date getUntil() {
        if (until != null) {
            return (Date) until.clone();
        } else {
            return null;
        }
    }
    
    public void setUntil(Date date) {
        if (checkDateChange(until, date)) {
            if (date == null) {
                until = null;
            } else if (until != null) {
                until.setTime(date.getTime());
            } else {
                until = (Date) date.clone();
            }
        }
    }  

    public Repeat getRepeat() {
        if (repeat != null) {
            return (Repeat) repeat.clone();
        } else {
            return null;
        }
    }
    
    /**
     * Copies the given rule into the stored one with setAll, or stores a clone, so later changes
     * to the argument do not reach the task.
     */
    public void setRepeat(Repeat repeat) {
        if (checkRepeatChange(this.repeat, repeat)) {
            if (repeat == null) {
                this.repeat = null;
            } else if (this.repeat != null) {
                this.repeat.setAll(repeat);
            } else {
                this.repeat = (Repeat) repeat.clone();
            } 
        }
    }  

    public Date getCompleted() {
        if (completed != null) {
            return (Date) completed.clone();
        } else {
            return null;
        }
    }
    
    public void setCompleted(Date completed) {
        if (checkDateChange(this.completed, completed)) {
            if (completed == null) {
                this.completed = null;
            } else if (this.completed != null) {
                this.completed.setTime(completed.getTime());
            } else {
                this.completed = (Date) completed.clone();
            }
        }
    }

    /**
     * Delegates the comparison, including how nulls compare, to Util.compareDate; any difference
     * sets the flag and tells the setter to store the value.
     */
    private boolean checkDateChange(Date oldDate, Date newDate) {
        if (Util.compareDate(oldDate, newDate) != 0) {
            changed = true;
            return true;
        }
        return false;
    }

    /**
     * Two rules count as equal when every field matches through Repeat.equals(Repeat). When either
     * side is null, only identity counts, so null to null is no change and null to a rule is a
     * change.
     */
    private boolean checkRepeatChange(Repeat oldRepeat, Repeat newRepeat) {
        if ((oldRepeat != null) && (newRepeat != null)) {
            if (!oldRepeat.equals(newRepeat)) {
                changed = true;
                return true;
            }
        } else {
            if (oldRepeat != newRepeat) {
                changed = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Two non-null strings are compared by content; if either is null, only identity counts, so
     * replacing a null description with "" counts as a change.
     */
    private boolean checkStringChange(String oldString, String newString) {
        if ((oldString != null) && (newString != null)) {
            if (!oldString.equals(newString)) {
                changed = true;
                return true;
            }
        } else {
            if (oldString != newString) {
                changed = true;
                return true;
            }
        }
        return false;
    }

}
