/*
 * Checks that Repeat.calcNext moves a past due date forward for each repeat base, and that an end
 * date or an unknown base stops the series. next asserts the shared rules: the new due date lies
 * after now and within one period of the base, keeps the hour of START, and has from set
 * showForXdays, here two, days before it.
 */
package ml.machdas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class RepeatTest {
    /**
     * A fixed past time of 10:00, so calcNext must move across many periods and the hour can be
     * checked to survive.
     */
    private static final Date START = new GregorianCalendar(2020, Calendar.JANUARY, 1, 10, 0)
        .getTime();

    private static Repeat repeat(int base, int value, int interval) {
        Repeat repeat = new Repeat();
        repeat.setRepeatBase(base);
        repeat.setValue(value);
        repeat.setInterval(interval);
        repeat.setShowForXdays(2);
        return repeat;
    }

    /** The next due date after START, checked to lie after now with from two days before it. */
    private static Calendar next(Repeat repeat, int maxDays) {
        Task task = new Task("t");
        task.setUntil(START);
        assertTrue(repeat.calcNext(task));
        Calendar until = Calendar.getInstance();
        until.setTime(task.getUntil());
        Date now = new Date();
        assertTrue(until.getTime().after(now));
        // maxDays bounds how far ahead the new date may lie: for example 3 for every third day, 7
        // for a weekday and 31 for the monthly bases.
        assertTrue(until.getTimeInMillis() - now.getTime() <= maxDays * 86400000L);
        assertEquals(10, until.get(Calendar.HOUR_OF_DAY));
        Calendar from = (Calendar) until.clone();
        from.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(from.getTime(), task.getFrom());
        return until;
    }

    @Test(timeout = 10000)
    public void calcNextForEachBase() {
        Calendar everyThree = next(repeat(Repeat.EVERYXDAY, 3, 0), 3);
        LocalDate day = LocalDate.of(everyThree.get(Calendar.YEAR), everyThree.get(Calendar.MONTH)
            + 1, everyThree.get(Calendar.DAY_OF_MONTH));
        // Every-third-day dates stay on the grid begun at START: the number of days from START's
        // day is a multiple of 3.
        assertEquals(0, ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 1), day) % 3);

        Calendar monday = next(repeat(Repeat.DAYOFTHEWEEK, Calendar.MONDAY, 1), 7);
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));

        Calendar fifteenth = next(repeat(Repeat.DAYOFTHEMONTH, 15, 1), 31);
        assertEquals(15, fifteenth.get(Calendar.DAY_OF_MONTH));

        Calendar beforeEnd = next(repeat(Repeat.DAYBEFOREMONTHSEND, 3, 1), 31);
        assertEquals(beforeEnd.getActualMaximum(Calendar.DAY_OF_MONTH) - 2,
            beforeEnd.get(Calendar.DAY_OF_MONTH));

        // For this base the value comes from setCodedValue, built from a week number and a
        // weekday, here the second Tuesday.
        Repeat coded = repeat(Repeat.XWEEKYDAYOFTHEMONTH, 0, 1);
        coded.setCodedValue(2, Calendar.TUESDAY);
        Calendar secondTuesday = next(coded, 31);
        assertEquals(Calendar.TUESDAY, secondTuesday.get(Calendar.DAY_OF_WEEK));
        assertEquals(2, secondTuesday.get(Calendar.DAY_OF_WEEK_IN_MONTH));

        Calendar lastFriday = next(repeat(Repeat.LASTXDAYOFTHEMONTH, Calendar.FRIDAY, 1), 31);
        assertEquals(Calendar.FRIDAY, lastFriday.get(Calendar.DAY_OF_WEEK));
        // A day is the last of its weekday in the month when the same weekday a week later would
        // pass the month's end.
        assertTrue(lastFriday.get(Calendar.DAY_OF_MONTH) + 7 > lastFriday.getActualMaximum(
            Calendar.DAY_OF_MONTH));
    }

    @Test(timeout = 10000)
    public void endDateOrUnknownBaseStopsSeries() {
        Repeat ended = repeat(Repeat.EVERYXDAY, 1, 0);
        ended.setEnd(new Date(System.currentTimeMillis() - 86400000L));
        Task task = new Task("t");
        task.setUntil(START);
        Date from = task.getFrom();
        // An end date of yesterday makes calcNext return false and leave until and from as they
        // were.
        assertFalse(ended.calcNext(task));
        assertEquals(START, task.getUntil());
        assertEquals(from, task.getFrom());

        // Base 0, none of the named bases used above, also returns false without moving the due
        // date.
        assertFalse(repeat(0, 1, 1).calcNext(task));
        assertEquals(START, task.getUntil());
    }
}
