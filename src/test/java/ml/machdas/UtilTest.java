/*
 * Checks which day texts Util.textToDate accepts and the Date each yields, compared against local
 * midnight of the expected day.
 */
package ml.machdas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class UtilTest {

    @BeforeClass
    public static void init() {
        Util.init();
    }

    private static Date date(LocalDate day) {
        // Local midnight of the day, the form the parsed results are compared against.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static String dayAndMonth(LocalDate day) {
        // Builds day.month without leading zeros, e.g. 5 March gives 5.3.
        return day.getDayOfMonth() + "." + day.getMonthValue();
    }

    @Test
    public void textToDateForms() {
        // A two-digit year is read as 20yy, so 05.03.27 equals 5.3.2027.
        assertEquals(date(LocalDate.of(2027, 3, 5)), Util.textToDate("05.03.27"));
        assertEquals(date(LocalDate.of(2027, 3, 5)), Util.textToDate("5.3.2027"));

        LocalDate today = LocalDate.now();
        assertEquals(date(today), Util.textToDate(dayAndMonth(today) + "."));
        assertEquals(date(today), Util.textToDate(dayAndMonth(today)));
        assertEquals(date(today), Util.textToDate(today.getDayOfMonth() + "."));
        // A day and month already passed this year is taken in the next.
        LocalDate yesterday = today.minusDays(1);
        assertEquals(date(yesterday.plusYears(1)), Util.textToDate(dayAndMonth(yesterday) + "."));

        // A bare or plus-signed number counts days from today.
        assertEquals(date(today.plusDays(3)), Util.textToDate("3"));
        assertEquals(date(today.plusDays(3)), Util.textToDate("+3"));

        // An impossible date, a negative count or a word yields null.
        assertNull(Util.textToDate("31.02.27"));
        assertNull(Util.textToDate("-3"));
        assertNull(Util.textToDate("morgen"));
    }
}
