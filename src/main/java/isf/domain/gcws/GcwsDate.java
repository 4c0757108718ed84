package isf.domain.gcws;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class GcwsDate implements Serializable
{

    /**
    * Internal date representation.
    */
    private GregorianCalendar date_ = null;


    /*******************************************************
    *                    Public methods                    *
    *******************************************************/

    /**
    * GcwsDate constructor.
    * Calls other GcwsDate constructors.
    * @see #GcwsDate(Date myDate, int myHour, TimeZone tz, Locale lo)
    * @param myDate date
    * @param myHour hour of the day
    */
    public GcwsDate(Date myDate, int myHour)
    {
        this(myDate, myHour, TimeZone.getDefault(), Locale.getDefault());
    }

    /**
    * GcwsDate constructor.
    * Calls other GcwsDate constructors.
    * @see #GcwsDate(Date myDate, int myHour, TimeZone tz, Locale lo)
    * @param myDate date
    * @param myHour hour of the day
    * @param tz TimeZone.
    */
    public GcwsDate(Date myDate, int myHour, TimeZone tz)
    {
        this(myDate, myHour, tz, Locale.getDefault());
    }

    /**
    * GcwsDate constructor.
    * Calls other GcwsDate constructors.
    * @see #GcwsDate(Date myDate, int myHour, TimeZone tz, Locale lo)
    * @param myDate date
    * @param myHour hour of the day
    * @param lo Locale.
    */
    public GcwsDate(Date myDate, int myHour, Locale lo)
    {
        this(myDate, myHour, TimeZone.getDefault(), lo);
    }

    /**
    * GcwsDate constructor.
    * Builds the internal calendar from the given date and hour.
    * @param myDate date (year|month|day)
    * @param myHour hour of the day
    * @param tz TimeZone.
    * @param lo Locale.
    */
    public GcwsDate(Date myDate, int myHour, TimeZone tz, Locale lo)
    {
        // Calendar starts in the given zone and locale, so the hour set below is read in that
        // zone; two GcwsDate objects built in different zones with the same hour can still differ
        // as instants.
        date_ = new GregorianCalendar(tz, lo);
        // Only year, month, day and hour are set from the arguments; minutes, seconds and
        // milliseconds keep the values carried by myDate.
        date_.setTime(myDate);
        // HOUR_OF_DAY is set last, so the calendar takes the hour from it and not from HOUR and
        // AM_PM.
        date_.set(date_.AM_PM, date_.AM); // AM
        date_.set(date_.HOUR_OF_DAY, myHour);
        return;
    }

    /**
    * GcwsDate constructor.
    * Calls other GcwsDate constructors.
    * @see #GcwsDate(int year, int month, int day, int hour, TimeZone tz, Locale lo)
    * @param year year.
    * @param month month (1..12)
    * @param day day (1..31)
    * @param hour hour (0..23)
    */
    public GcwsDate(int year, int month, int day, int hour)
    {
        this(year, month, day, hour,  TimeZone.getDefault(), Locale.getDefault());
    }

    /**
    * GcwsDate constructor.
    * Calls other GcwsDate constructors.
    * @see #GcwsDate(int year, int month, int day, int hour, TimeZone tz, Locale lo)
    * @param year year.
    * @param month month (1..12)
    * @param day day (1..31)
    * @param hour hour (0..23)
    * @param tz TimeZone
    */
    public GcwsDate(int year, int month, int day, int hour, TimeZone tz)
    {
        this(year, month, day, hour,  tz, Locale.getDefault());
    }

    /**
    * GcwsDate constructor.
    * Calls other GcwsDate constructors.
    * @see #GcwsDate(int year, int month, int day, int hour, TimeZone tz, Locale lo)
    * @param year year.
    * @param month month (1..12)
    * @param day day (1..31)
    * @param hour hour (0..23)
    * @param lo Locale
    */
    public GcwsDate(int year, int month, int day, int hour, Locale lo)
    {
        this(year, month, day, hour,  TimeZone.getDefault(), lo);
    }

    public GcwsDate(int year, int month, int day, int hour, TimeZone tz, Locale lo)
    {
        date_ = new GregorianCalendar(tz, lo);
        date_.set(date_.YEAR, year);
        // Calendar.MONTH is zero-based, so callers pass 1..12 and the field gets 0..11, e.g. month
        // 3 becomes Calendar.MARCH (2). The calendar is lenient by default, so out-of-range values
        // such as day 32 roll into the next month instead of failing.
        date_.set(date_.MONTH, month-1);
        date_.set(date_.DATE, day);
        date_.set(date_.AM_PM, date_.AM); // AM
        date_.set(date_.HOUR_OF_DAY, hour);
        return;
    }


    /**
    * Compares if two GcwsDates are equal
    */
    public boolean equal(GcwsDate myDate)
    {
        // Compares only year, month, day and hour, each read in its own calendar's zone; minutes
        // and seconds are ignored. myDate must not be null.
        boolean equals = false;
        if ( (myDate.getYear()==this.getYear()) &&
                (myDate.getMonth()==this.getMonth()) &&
                (myDate.getDay()==this.getDay()) &&
                (myDate.getHour()==this.getHour()) )
            equals=true;

        return(equals);
    }

    /**
    @see java.util.GregorianCalendar#before(Object when)
    */
    public boolean before(GcwsDate myDate)
    {
        boolean result = false;
        // Unlike equal(), this compares full instants down to the millisecond, so two dates that
        // are equal() can still be before() or after() each other.
        result = date_.before( myDate.getGregorianCalendar() );
        return( result );
    }

    /**
    @see java.util.GregorianCalendar#after(Object when)
    */
    public boolean after(GcwsDate myDate)
    {
        boolean result = false;
        result = date_.after( myDate.getGregorianCalendar() );
        return( result );
    }

    /**
    * @return current date/time.
    * @param tz TimeZone.
    * @param lo Locale.
    */
    public static GcwsDate now(TimeZone tz, Locale lo)
    {
    GregorianCalendar gc = null;
    GcwsDate today = null;
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    TimeZone tmp_tz =null;
    Locale tmp_lo = null;

        // A null zone or locale falls back to the JVM default rather than failing.
        if (tz==null)
            tmp_tz = TimeZone.getDefault();
        else
            tmp_tz = tz;

        if (lo==null)
            tmp_lo = Locale.getDefault();
        else
            tmp_lo = lo;

        gc = new GregorianCalendar(tmp_tz, tmp_lo);
        year  = gc.get(gc.YEAR);
        // Converts the zero-based Calendar month to the 1..12 form the int constructor expects.
        month = gc.get(gc.MONTH) + 1;
        day   = gc.get(gc.DATE);
        hour  = gc.get(gc.HOUR_OF_DAY);

        today = new GcwsDate(year, month, day, hour, tmp_tz, tmp_lo);
        return( today );
    }


    /**
    * @return Util.Date object.
    */
    public Date getUtilDate()
    {
        Date auxDate = null;
        // Calendar.getTime() builds a new Date on each call, so changing the result does not touch
        // this object.
        auxDate = date_.getTime();
        return(auxDate);
    }

    /**
    * @return SQL.Date with the same time value.
    */
    public java.sql.Date getSQLDate()
    {
        java.sql.Date auxDate = null;
        // Keeps the same millisecond value, time of day included.
        auxDate = new java.sql.Date(this.getUtilDate().getTime());
        return(auxDate);
    }


    /**
    * @return basic java.util.GregorianCalendar object.
    */
    public GregorianCalendar getGregorianCalendar()
    {
        // Returns the internal calendar itself, so changes made through it change this GcwsDate.
        return(date_);
    }

    /******************************************
    *           Get methods                   *
    ******************************************/

    public int getYear()
    {
        int year=0;
        year = date_.get(date_.YEAR);
        return(year);
    }

    public int getMonth()
    {
        int month=0;
        // Adds 1 so callers see months as 1..12.
        month = date_.get(date_.MONTH) + 1;
        return(month);
    }

    public int getDay()
    {
        int day=0;
        day = date_.get(date_.DATE);
        return(day);
    }

    public int getHour()
    {
        int hour=0;
        hour = date_.get(date_.HOUR_OF_DAY);
        return(hour);
    }


    /******************************************
    *           Format methods                *
    ******************************************/

    /**
    * String in format ISF
    * @return (day-month-year hourh)
    */
    public String toString()
    {
    String str_year=null;
    String str_month=null;
    String str_day=null;
    String str_date=null;
    String str_hour=null;

    int year=0;
    int month=0;
    int day=0;
    int hour=0;


        year = date_.get(date_.YEAR);
        month = date_.get(date_.MONTH) + 1;
        day = date_.get(date_.DATE);
        hour = date_.get(date_.HOUR_OF_DAY) ;

        str_year = (new Integer(year)).toString();

        if ( month<10 )
            str_month = "0" + month;
        else
            str_month = (new Integer(month)).toString();

        if ( day<10 )
            str_day = "0" + day;
        else
            str_day = (new Integer(day)).toString();

        if ( hour<10 )
            str_hour = "0" + hour;
        else
            str_hour = (new Integer(hour)).toString();

        // Day, month and hour are zero-padded to two digits; the year is not padded. Day 5, month
        // 3, hour 7 gives "05-03-<year> 07h".
        str_date = str_day + "-" + str_month + "-" + str_year + " " + str_hour + "h";

        return( str_date );
    }

}
