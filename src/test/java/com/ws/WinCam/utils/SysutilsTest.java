/*
 * Pins where Sysutils.unitsConverter changes unit and how it formats: two decimals, a step up only
 * above 1024, megabytes shown as gigabytes, and an empty string for an unknown unit code.
 */
package com.ws.WinCam.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sysutils.unitsConverter: where a size moves to the next unit. */
@RunWith(RobolectricTestRunner.class)
public class SysutilsTest {
    @Test
    public void unitsStepUpOnlyAbove1024AndMegabytesShowAsGigabytes() {
        assertEquals("1024.00 B", Sysutils.unitsConverter(1024, Sysutils.UNITS_BYTE));
        assertEquals("1.00 KB", Sysutils.unitsConverter(1025, Sysutils.UNITS_BYTE));
        assertEquals("1.50 MB", Sysutils.unitsConverter(1536 * 1024, Sysutils.UNITS_BYTE));
        assertEquals("1024.00 KB", Sysutils.unitsConverter(1024, Sysutils.UNITS_KILOBYTE));
        // 2 * 1024 * 1024 + 1 KB is just over 2 GB and rounds to 2.00, and 512 MB shows as 0.50
        // GB.
        assertEquals("2.00 GB", Sysutils.unitsConverter(2 * 1024 * 1024 + 1, Sysutils.UNITS_KILOBYTE));
        assertEquals("0.50 GB", Sysutils.unitsConverter(512, Sysutils.UNITS_MEGABYTE));
        assertEquals("3.00 GB", Sysutils.unitsConverter(3, Sysutils.UNITS_GIGABYTE));
        assertEquals("", Sysutils.unitsConverter(3, 7));
    }
}
