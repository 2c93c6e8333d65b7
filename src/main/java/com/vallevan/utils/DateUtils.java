package com.vallevan.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class DateUtils {

    /**
     * Create new UTC DateTime object.
     *
     * @return UTC DateTime object.
     */
    public static DateTime newUTCDateTime() {
        return new DateTime(DateTimeZone.UTC);
    }


    public static DateTime getToday() {

        // Formatting to yyyy-MM-dd and parsing back drops the time of day. A time of 14:35:12
        // becomes 00:00:00 of the same day in the default zone.
        DateTime dateTime = new DateTime();

        // 날짜값만 추출
        String todayString = dateTime.toString("yyyy-MM-dd");

        //날자값을 yyyy-MM-dd 형태로 파싱
        return DateTime.parse(todayString, DateTimeFormat.forPattern("yyyy-MM-dd"));
    }




    /**
     * Return the String representation of time.
     *
     * @param formatTime
     * @return HH:mm
     */
    public static String getFormatHourMinute(final Date formatTime) {

        // A null Date gives the current time in the default zone, as Joda's Object constructor
        // does.
        final DateTime dateTime = new DateTime(formatTime);


        return dateTime.toString("HH:mm");
    }


    /**
     * Return the String representation of time.
     *
     * @param formatTime
     * @return mm
     */
    public static String getFormatMinute(final Date formatTime) {

        final DateTime dateTime = new DateTime(formatTime);

        return dateTime.toString("mm");
    }


    /*
    @param formatTime
    @return mm
     */
    public static int  getFormatMinute2(final Date formatTime) {

        final DateTime dateTime = new DateTime(formatTime);

        // The two-digit field is turned into a number, so "07" returns 7.
        return Integer.valueOf(dateTime.toString("mm"));
    }

    /*
  @param time
  @return mm
   */
    public static int  getFormatMinute(DateTime time) {

        return Integer.valueOf(time.toString("mm"));
    }

    /*
  @param time
  @return ss
   */
    public static int  getFormatSeconds(DateTime time) {

        // Gives the seconds as a number, 0 to 59. A field of "05" returns 5.
        return Integer.valueOf(time.toString("ss"));
    }


    /*
  @param seconds
  @return ss
   */
    public static int  getFormatSeconds(Date seconds) {

        final DateTime dateTime = new DateTime(seconds);

        return Integer.valueOf(dateTime.toString("ss"));
    }

    /**
     * Return the String representation of time.
     *
     * @param formatTime
     * @return yyyy/MM/dd HH:mm
     */
    public static String getFormatDateTime(final Date formatTime) {

        final DateTime dateTime = new DateTime(formatTime);

        return dateTime.toString("yyyy/MM/dd HH:mm");
    }


    /**
     * Return the String representation of time.
     *
     * @param formatTime
     * @return yyyy/MM/dd HH:mm
     */
    public static String getFormatDateTime(final DateTime formatTime) {

        return formatTime.toString("yyyy/MM/dd HH:mm");
    }


    /**
     * Return the String representation of time.
     *
     * @param formatDate
     * @return yyyyMMddHHmm
     */
    public static String getFormatYYYYMMDDHHMM(final DateTime formatDate) {
        return formatDate.toString("yyyyMMddHHmm");
    }


    public static DateTime getFormatSearchDateTime(final DateTime time) {

        // The round trip through yyyyMMddHHmm truncates to the minute in the default zone, so
        // 10:07:45.300 becomes 10:07:00.000.
        return DateTime.parse(time.toString("yyyyMMddHHmm"), DateTimeFormat.forPattern("yyyyMMddHHmm"));
    }


    /**
     * Return the String representation of time.
     *
     * @param liveTime
     * @return yyyy/MM/dd HH:mm:ss
     */
    public static String getFormatLiveTime(final Date liveTime) {

        final DateTime dateTime = new DateTime(liveTime);

        return dateTime.toString("yyyy/MM/dd HH:mm:ss");
    }

    /**
     * Return the String representation of date time.
     *
     * @param liveTime
     * @return yyyy/MM/dd HH:mm:ss
     */
    public static String getFormatLiveTime(final DateTime liveTime) {

        return liveTime.toString("yyyy/MM/dd HH:mm:ss");
    }


    /* return 현재 값 (yyyyMMddHHmm 형태를 갖는 DateTime 객체)
   */
    public static DateTime  getTodayDateTime(){

        final DateTime now = new DateTime();
        // Same truncation as getFormatSearchDateTime, applied to the current time. Seconds and
        // millis are always zero in the result.
        return DateTime.parse(now.toString("yyyyMMddHHmm"), DateTimeFormat.forPattern("yyyyMMddHHmm"));
    }



    /**
     * Return the String representation of time.
     *
     * @param formatTime
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getSnapshotTime(final DateTime formatTime) {

        return formatTime.toString("yyyy-MM-dd HH:mm:ss");
    }



    // Parses feedDate, shifts it by the default time zone offset and reformats it
    public static String getUTCDateTime(final String inputFormat, final String outputFormat, final String feedDate) {
        // feedDate must match inputFormat from its first character. The parse stops at the first
        // character that does not fit and ignores whatever follows; a feedDate that does not
        // match at all is returned as it is.
        final SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
        final SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

        final Date date = inputDateFormat.parse(feedDate, new ParsePosition(0));
        if (date == null) return feedDate;

        long UTCDateTime = date.getTime();
        // The offset is taken for this instant, so daylight saving time is applied. A default zone
        // of +09:00 adds 32,400,000 ms to the parsed value.
        final long timeZoneOffset = TimeZone.getDefault().getOffset(UTCDateTime);
        UTCDateTime = UTCDateTime + timeZoneOffset;

        final Date serverDate = new Date();
        serverDate.setTime(UTCDateTime);

        return outputDateFormat.format(serverDate);
    }

}
