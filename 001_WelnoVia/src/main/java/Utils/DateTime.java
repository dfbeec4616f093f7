/*
 * Static helpers that format epoch milliseconds as strings and parse strings back. They use
 * SimpleDateFormat with a database pattern (year-month-day, 24-hour time with milliseconds), a
 * month/day/year pattern, a 12-hour time pattern, or a caller pattern. A new formatter is built on
 * every call, so calls share no formatter state. A null pattern falls back to the date pattern or
 * the date-time pattern, depending on the method.
 */
package Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
   private static final String
DB_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS",
DATE_PATTERN = "MM/dd/yyyy",
	TIME_PATTERN = "hh:mm a",
	DATE_TIME_PATTERN = "MM/dd/yyyy hh:mm a"
	;

/**Convert database date time string to the default date format*/
   public static String ConvertDBDateToDefaultDate( String date ) throws Exception{
      // Parses with the database pattern and reformats with the date pattern, which drops the time
      // of day.
      long dt = GetDtInMilli( date, DB_DATE_TIME_PATTERN );
      SimpleDateFormat df = new SimpleDateFormat( DATE_PATTERN );
      return df.format( new Date( dt ) );
   }


   public static String GetCurrentDBDt() throws Exception{
      return ConvertDBDt( System.currentTimeMillis() );
   }

   public static String GetCurrentDt() throws Exception{
      // Uses the platform's default-locale date-time style rather than one of the fixed patterns.
      return ConvertDt( System.currentTimeMillis() );
   }

 /**Convert date in long to database readable date format*/
   public static String ConvertDBDt( long dt ){
      SimpleDateFormat df = new SimpleDateFormat( DB_DATE_TIME_PATTERN );
      return df.format( new java.util.Date( dt ) );
    }
  public static String ConvertDt( long dt, String pattern ) {
    if( pattern == null){
       pattern = DATE_PATTERN;
    }
   SimpleDateFormat df = new SimpleDateFormat( pattern );
   return df.format( new java.util.Date( dt ) );
 }
   public static String ConvertDtTime( long dt, String pattern ) {
       if (pattern == null) {
           pattern = DATE_TIME_PATTERN;
       }
       SimpleDateFormat df = new SimpleDateFormat(pattern);
       return df.format(new java.util.Date(dt));
   }
  public static String ConvertDt( long dt ) {
   DateFormat df = DateFormat.getDateTimeInstance();
	return df.format( new java.util.Date( dt ) );
}

/**Convert date str to long*/
  public static long GetDtInMilli( String dt, String pattern ) throws Exception{
      pattern = pattern == null ? DATE_PATTERN : pattern;
       DateFormat df = DateFormat.getDateTimeInstance();
       if(pattern != null){
      	df = new SimpleDateFormat(pattern);
      }
      // Throws ParseException when dt does not begin with text that matches the pattern;
      // DateFormat.parse ignores any text after a match.
      return df.parse( dt ).getTime();
   }

   public static long GetDtTimeInMilli(String dt, String pattern) throws Exception {
       pattern = pattern == null ? DATE_TIME_PATTERN : pattern;
       DateFormat df = DateFormat.getDateTimeInstance();
       if (pattern != null) {
           df = new SimpleDateFormat(pattern);
       }
       return df.parse(dt).getTime();
   }
/** Get database formatted date in long*/
   public static long GetDBDtInMilli( String dt )  throws Exception{
    SimpleDateFormat df = new SimpleDateFormat(DB_DATE_TIME_PATTERN);
        return df.parse( dt ).getTime();
   }
   public static void main(String[] args) {
    try {
       String dt = GetCurrentDt();
			System.out.println( dt );
			// Round-trips the current time through the default-format helpers and the
			// database-format helpers, printing each string and its parsed milliseconds.
			System.out.println( DateFormat.getDateTimeInstance().parse( dt ).getTime() );
			dt = GetCurrentDBDt();
			System.out.println( dt );
			System.out.println( GetDBDtInMilli( dt ) );
   	}
		catch (Exception ex)
		{
		ex.printStackTrace();
    }
   }
}
