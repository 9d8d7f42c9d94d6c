/*
 * Converts one gregorian date to the solar hijri calendar per call and keeps the result in fields
 * for the getters, which read 0 until the first call.
 */
package com.velrovia.ba.framework.helper;

public class DateConverter {
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year;
    private int month;
    private int day;

    // Solar hijri date of a gregorian one, counted in days over 33-year and 4-year cycles
    public void gregorianToPersian(int gy, int gm, int gd) {
        // From March on, gy+1 enters the leap counts so that the current year's February 29 is
        // counted.
        int leapYear = (gm > 2) ? (gy + 1) : gy;
        int days = 355666 + (365 * gy) + ((leapYear + 3) / 4) - ((leapYear + 99) / 100)
                + ((leapYear + 399) / 400) + gd + DAYS_BEFORE_MONTH[gm - 1];
        // 12053 is the number of days in 33 years with 8 leap years, and 1461 the number in 4
        // years with one.
        year = -1595 + (33 * (days / 12053));
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days (offsets 0 to 185) and the rest have 30; for
        // 2000-01-01 the offset is 286, which gives month 10, day 11 of year 1378.
        if (days < 186) {
            month = 1 + days / 31;
            day = 1 + days % 31;
        } else {
            month = 7 + (days - 186) / 30;
            day = 1 + (days - 186) % 30;
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
