/*
 * Pins down rules of MD5Util, Utils and PickerView that callers depend on: the MD5 string format,
 * the server's date-time format, and which item the picker reports after a drag or a tap, with the
 * hour wheel wrapping from 00 back to 23.
 */
package com.calvemex.smarthome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvemex.smarthome.widget.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Rules of the helper classes that the login, log paging and timer jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void md5IsLowerCaseHexWithLeadingZerosOfTheUtf8Bytes() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.MD5("a"));   // RFC 1321
        // A non-ASCII input, to check that the digest is taken over its UTF-8 bytes.
        assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5Util.MD5("密码"));
    }

    @Test
    public void currentTimeIsTheServersFormatAndParsesBackToNow() throws Exception {
        String now = Utils.getCurrentTime();
        assertTrue(now, now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        long parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now).getTime();
        // Two seconds allow for the clock moving on between the two calls.
        assertTrue(Math.abs(System.currentTimeMillis() - parsed) < 2000);
        // The first ten characters, the date, must match the other format once dashes become
        // slashes.
        assertEquals(now.substring(0, 10).replace('-', '/'), Utils.getCurrentTime("yyyy/MM/dd"));
    }

    /** The hour wheel of the timer screens: 00 to 23, wrapping round. */
    @Test
    public void pickerReportsTheItemDraggedOrTappedTo() {
        final List<String> selected = new ArrayList<>();
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication());
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        picker.setData(hours);
        // Set before the listener is added; the three entries expected below show that setSelected
        // reports nothing.
        picker.setSelected("08");
        picker.setOnSelectListener(selected::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(picker);
        // The width is fixed at 400 and the height capped at 1000, so the picker picks its own
        // height.
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        parent.layout(0, 0, 400, picker.getMeasuredHeight());
        // A fifth of the height is taken as one row, and the middle is the selected row's centre.
        float row = picker.getHeight() / 5f, middle = picker.getHeight() / 2f;

        touch(picker, middle, middle + row);          // dragged down a row: the one above
        touch(picker, middle + row, middle + row);    // a tap on the row below
        picker.setSelected("00");
        touch(picker, middle, middle + row);          // above 00 is 23
        // Dragging down from 08 gives 07, tapping the row below 07 gives 08, and from 00 the row
        // above wraps to 23.
        assertEquals(java.util.Arrays.asList("07", "08", "23"), selected);
    }

    private static void touch(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share one time; a move to the same y as the down makes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
