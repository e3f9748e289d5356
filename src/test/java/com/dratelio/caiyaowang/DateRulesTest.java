/*
 * Checks three date helpers against fixed values: the picker's parser splitting a date string into
 * year, month and day with or without leading zeros, epoch milliseconds formatted in a pinned
 * zone, and a count of seconds turned into hours, minutes and seconds.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.assertEquals;

import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.DateUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.TimeZone;

/** The date rules the pickers, order lists and count-downs rest on. */
public class DateRulesTest {

    @Test
    public void pickerDatesParseAndTimesFormat() {
        assertEquals(Arrays.asList(1990, 1, 31),
                com.dratelio.caiyaowang.widget.datepicker.DateUtil.getDateForString("1990-01-31"));
        assertEquals(Arrays.asList(2018, 9, 1),
                com.dratelio.caiyaowang.widget.datepicker.DateUtil.getDateForString("2018-9-1"));

        TimeZone zone = TimeZone.getDefault();
        try {
            // Shanghai is UTC+8, so the midnight UTC instant prints as 08:00; the finally puts the
            // machine's zone back for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals("2024-03-05 08:00:00", DateUtil.getDateToString(1709596800L * 1000, "yyyy-MM-dd HH:mm:ss"));
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals("01:02:05", DateFormatUtils.change(3725));
        assertEquals("00:00:59", DateFormatUtils.change(59));
        // Hours are not wrapped at 24: 100000 s is 27 h, 46 min and 40 s.
        assertEquals("27:46:40", DateFormatUtils.change(100000));
    }
}
