/*
 * Converts between dates and short day.month.year text, filling an omitted year or month from
 * values cached by init and moving partial dates forward so they do not fall before today. init
 * must run first, because textToDate reads year, month, nextYear, nextMonth and today, which stay
 * null or at the epoch until then.
 */
package ml.machdas;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Allgemeine Hilfsfunktionen
 * Enthält nur statische Methoden
 */
public class Util {

	private static String year;
    private static String nextYear;
	private static String month;
    private static String nextMonth;
	/**
	 * Midnight of the day init ran; partial dates earlier than this are moved forward.
	 */
	private static Date today = new Date(0);
    /**
     * Shared formatter used only for output; parsing builds its own strict formatter on each call.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
    
    public static void init() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        today = cal.getTime();
        year = cal.get(Calendar.YEAR)+"";
        month = (cal.get(Calendar.MONTH) + 1) + "";
        // The month is read after the year was added, but only its number is kept, so December
        // gives nextMonth 1.
        cal.add(Calendar.YEAR, 1);
        nextYear = cal.get(Calendar.YEAR)+"";
        cal.add(Calendar.MONTH, 1);
        nextMonth = (cal.get(Calendar.MONTH) + 1) + "";
    }
    
    public static int compareDate(Date taskDate1, Date taskDate2) {
        // Null dates sort after every real date, and two nulls compare equal.
        if (taskDate1 == null) {
            if (taskDate2 == null) return 0;
            return 1;
        } else {
            if (taskDate2 == null) return -1;
            return taskDate1.compareTo(taskDate2);
        }
    }
    
    public static String dateToText(Date datum) {
        try {
            return sdf.format(datum);
        } catch (Exception e) {
            return "-";
        }
    }
	
	/**
	 * Parse Date.
	 * Valid formats for dates :
	 *    dd.mm.yy
	 *    dd.mm.yyyy
	 *    dd.mm
	 *    dd.
     *    +days
	 */
	public static Date textToDate(String text) {
		Date tmpDate = checkDate(text, "dd.MM.yy");
		if (tmpDate!=null){
			return tmpDate;
		}
		tmpDate = checkDate(text, "dd.MM.yyyy");
		if (tmpDate!=null){
			return tmpDate;
		}
		// Input such as 12.03. becomes 12.03.<year>; if that day has already passed, the date in
		// the next year is returned.
		tmpDate = checkDate(text+year, "dd.MM.yyyy");
		if (tmpDate!=null){
			if (tmpDate.before(today)){
				tmpDate = checkDate(text+nextYear, "dd.MM.yyyy");
			}
			return tmpDate;
		}
		tmpDate = checkDate(text+"."+year, "dd.MM.yyyy");
		if (tmpDate!=null){
			if (tmpDate.before(today)){
				tmpDate = checkDate(text+"."+nextYear, "dd.MM.yyyy");
			}
			return tmpDate;
		}
		// Only a day was given, so 12. becomes 12.<month>.<year> with an unpadded month; a past
		// day moves to the next month.
		tmpDate = checkDate(text+month+"."+year, "dd.MM.yyyy");
		if (tmpDate!=null){
			if (tmpDate.before(today)){
				tmpDate = checkDate(text+nextMonth+"."+year, "dd.MM.yyyy");
			}
			// the day may not exist in the next month
			if (tmpDate!=null && tmpDate.before(today)){
				tmpDate = checkDate(text+nextMonth+"."+nextYear, "dd.MM.yyyy");
			}
			return tmpDate;
		}
        try {
            // A non-negative number is a day offset from today's midnight; a negative number or
            // other text gives null.
            if (Integer.parseInt(text) >= 0) {
                Calendar workDate = Calendar.getInstance();
                workDate.setTime(today);
                workDate.add(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
                return workDate.getTime();
            }
        } catch (Exception e) { }

        return null;
	}

	/**
	 * Parse Date from String
	 * @param datum Date as String
	 * @param format Format logic
	 * @return Date-Object or null if string doesn't match logic
	 */
	private static Date checkDate(String datum, String format)  {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			// Strict parsing rejects impossible dates such as 31.02 instead of rolling them over,
			// so the fallbacks above can detect days that do not exist.
			formatter.setLenient(false);			
			return formatter.parse(datum);
		} catch (Exception e) {
			return null;
		}	
	}

}
