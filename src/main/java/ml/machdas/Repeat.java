package ml.machdas;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * One recurrence rule. What value means depends on repeatBase: a day count, a Calendar weekday, a
 * day of the month, days before month end, or a coded week and weekday.
 */
public class Repeat implements Serializable, Cloneable {

    /**
     * Saved task lists carry this number; changing it makes existing files fail to load.
     */
    private static final long serialVersionUID = 376361714077527678L;

    private int repeatBase; // Values for this are the public constants EVERYXDAY etc.

    public static final int EVERYXDAY = 1;
    public static final int DAYOFTHEWEEK = 2;
    public static final int DAYOFTHEMONTH = 3;
    public static final int DAYBEFOREMONTHSEND = 4;
    public static final int XWEEKYDAYOFTHEMONTH = 5;
    public static final int LASTXDAYOFTHEMONTH = 6;

    private int value;
    private int interval;
    private Date begin;              // first occurrence
    private Date end;                // null=forever or last occurrence of day with time
    private Date lastCompleted;      // date last complete has been performed
    private int showForXdays;        // days to show before, only default is copied in task

    // Methods of Object we overwrite

    public boolean equals(Repeat cmp) {
        // lastCompleted takes part in the comparison, so Task.setRepeat counts a new completion
        // time as a change.
        if (((repeatBase == cmp.getRepeatBase()) &&
              (value == cmp.getValue()) &&
              (interval == cmp.getInterval()) &&
              (showForXdays == cmp.getShowForXdays()) &&
              (Util.compareDate(begin, cmp.getBegin()) == 0) &&
              (Util.compareDate(end, cmp.getEnd()) == 0) &&
              (Util.compareDate (lastCompleted,cmp.getLastCompleted()) == 0))) {
             return true;
        } else {
             return false;
        }
    }

    /**
     * Dates are cloned so the copy never shares a mutable Date with orig.
     */
    public void setAll(Repeat orig) {
        repeatBase = orig.repeatBase;
        value = orig.value;
        interval = orig.interval;
        if (orig.begin != null) {
            begin = (Date) orig.begin.clone();
        } else {
            begin = null;
        }
        if (orig.end != null) {
            end = (Date) orig.end.clone();
        } else {
            end = null;
        }
        if (orig.lastCompleted != null) {
            lastCompleted = (Date) orig.lastCompleted.clone();
        } else {
            lastCompleted = null;
        }
        showForXdays = orig.showForXdays;
    }

    /**
     * Built through setAll rather than super.clone(), so all three dates are copied.
     */
    public Object clone() {
        Repeat newRep = new Repeat();
        newRep.setAll(this);
        return newRep;
    }

    // other methods we implemented

    public boolean calcNext(Task task) {
        // Set until and from of task
        // return false if no iteration is possible any more

        Calendar todayCalendar = Calendar.getInstance();
        // Moves the task's until to the next occurrence later than both now and the previous
        // until, and its from showForXdays days before that. Returns false, leaving the task
        // untouched, when that occurrence is after end or repeatBase is unknown.
        Calendar workCalendar = Calendar.getInstance();
        Calendar tmpCalendar;

        // A set until keeps its time of day; starting from begin uses midnight of that day. begin
        // must be set when until is null.
        if (task.getUntil() != null) {
            workCalendar.setTime(task.getUntil());
        } else {
            // "until" is null so we assume begin time for first call
            workCalendar.setTime(begin);
            // we change calc might of begin is far in the future
            workCalendar.set(Calendar.MILLISECOND, 0);
            workCalendar.set(Calendar.SECOND, 0);
            workCalendar.set(Calendar.MINUTE, 0);
            workCalendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        
        // Keeps the previous due time; the loops below must pass it, so the date always moves
        // forward even when begin lies in the future.
        tmpCalendar = (Calendar) workCalendar.clone();
        switch (repeatBase) {
            case EVERYXDAY:
                // At least one step is always taken; value must be positive or the loop never
                // ends. Example: until 3 Jan, value 2, today 6 Jan gives 5 Jan, then 7 Jan.
                do {
                    workCalendar.add(Calendar.DATE, value);
                } while (!workCalendar.after(todayCalendar));
                break;
            case DAYOFTHEWEEK:
                // Moves within the current week, possibly backwards, then steps interval weeks;
                // interval must be positive.
                workCalendar.set(Calendar.DAY_OF_WEEK, value);
                // calculate forward to be after today and old Time
                //  calculaton is based on. but has to be in the future,
                //  thats why not use "begin" if "woekCalendar" is null.
                while (!workCalendar.after(todayCalendar) ||
                              !workCalendar.after(tmpCalendar)) {
                    workCalendar.add(Calendar.DATE, interval * 7);
                }
                break;
            case DAYOFTHEMONTH:
                // Calendar is lenient by default, so a value past the month's last day rolls over:
                // 31 in April gives 1 May.
                workCalendar.set(Calendar.DAY_OF_MONTH, value);
                // calculate forward to be after today and old Time
                //  calculaton is based on. but has to be in the future,
                //  thats why not use "begin" if "woekCalendar" is null.
                while (!workCalendar.after(todayCalendar) ||
                              !workCalendar.after(tmpCalendar)) {
                    workCalendar.add(Calendar.MONTH, interval);
                    // This is second to last to be sure we get correct
                    // result when "add" overlaps to next month!
                    workCalendar.set(Calendar.DAY_OF_MONTH, value);
                }
                break;
            case DAYBEFOREMONTHSEND:
                // calculate forward to be after today and old Time
                //  calculaton is based on. but has to be in the future,
                //  thats why not use "begin" if "woekCalendar" is null.
                workCalendar.set(Calendar.DAY_OF_MONTH, 1);
                workCalendar.add(Calendar.MONTH, 1);
                workCalendar.add(Calendar.DAY_OF_MONTH, -value);
                while (!workCalendar.after(todayCalendar) ||
                              !workCalendar.after(tmpCalendar)) {
                    workCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    // interval+1 because each step restarts from the first of the current month:
                    // with interval 1 and value 3, 29 March goes to 1 March, 1 May, then 28 April.
                    workCalendar.add(Calendar.MONTH, interval+1);
                    workCalendar.add(Calendar.DAY_OF_MONTH, -value);
                }
                break;
            case XWEEKYDAYOFTHEMONTH:
                // Set correct day and week of month in current month
                workCalendar.set(Calendar.DAY_OF_WEEK, getCodedDay());
                workCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, getCodedWeek());
                // calculate forward to be after today and old Time
                //  calculaton is based on. but has to be in the future,
                //  thats why not use "workCalendar" if it is not changed.
                while (!workCalendar.after(todayCalendar) ||
                              !workCalendar.after(tmpCalendar)) {
                    workCalendar.add(Calendar.MONTH, interval);
                    workCalendar.set(Calendar.DAY_OF_WEEK, getCodedDay());
                    workCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, getCodedWeek());
                }
                break;
            case LASTXDAYOFTHEMONTH:
                // Set correct day and week of month in current month
                workCalendar.set(Calendar.DAY_OF_WEEK, value);
                // -1 selects the last such weekday of the month.
                workCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                // calculate forward to be after today and old Time
                //  calculaton is based on. but has to be in the future,
                //  thats why not use "workCalendar" if it is not changed.
                while (!workCalendar.after(todayCalendar) ||
                              !workCalendar.after(tmpCalendar)) {
                    workCalendar.add(Calendar.MONTH, interval);
                    workCalendar.set(Calendar.DAY_OF_WEEK, value);
                    workCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                }
        	break;
            default:
                // Perhaps Error, but not really!
                return false;
        }
        // Compared with the full time of the occurrence; until and from stay unchanged when this
        // ends the series.
        if ((end != null) && (end.before(workCalendar.getTime()))) {
            // don't repeat any more
            return false;
        }
        // from lies showForXdays days before the new until: until 10 May with 3 gives from 7 May.
        task.setUntil(workCalendar.getTime());
        // calculate show start from next time
        workCalendar.add(Calendar.DAY_OF_MONTH,- showForXdays);
        // We alse allow not started "from", so it shows also some days
        //   after the "from" time.
        task.setFrom(workCalendar.getTime());
        return true;
    }

    // Getter & Setter

    public int getRepeatBase() {
        return repeatBase;
    }

    public void setRepeatBase(int repeatBase) {
        this.repeatBase = repeatBase;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public int getShowForXdays() {
        return showForXdays;
    }

    public void setShowForXdays(int showForXdays) {
        this.showForXdays = showForXdays;
    }

    public Date getBegin() {
        return begin;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getLastCompleted() {
        return lastCompleted;
    }

    public void setLastCompleted(Date lastCompleted) {
        this.lastCompleted = lastCompleted;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Packs week and weekday into one int. For a weekday 1..7 and a week from 0 up, value % 8 and
     * value / 8 recover them: week 2, day 3 gives 19.
     */
    public void setCodedValue(int week, int day) {
        value = day + week * 8;
    }

    public int getCodedDay() {
        return value % 8;
    }

    public int getCodedWeek() {
        return value / 8;  // 0 is every week, -1 is last, 1...4 is first...fourth week
    }

}
