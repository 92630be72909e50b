/*
 * Tests BaseUtil's static helpers under Robolectric: input validators and the filters that rewrite
 * an EditText, date and span formatting, resource and package look-ups, screen metrics and the
 * dialer call. Each test calls a helper directly with fixed input, then asserts on the value it
 * returns or on what Robolectric recorded.
 */
package com.sysavel.smartpower.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.sysavel.smartpower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    /**
     * The test application is the Context for the EditText and for the resource and package
     * look-ups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void inputChecksAndFilters() {
        assertTrue(BaseUtil.isMobileNumber("13812345678"));
        assertFalse(BaseUtil.isMobileNumber("15412345678"));
        assertTrue(BaseUtil.isLoginPasswd("abc12!"));
        assertFalse(BaseUtil.isLoginPasswd("abc1 2!"));
        assertTrue(BaseUtil.isNameLegal("Tom2"));
        assertFalse(BaseUtil.isNameLegal("Tom!"));
        assertTrue(BaseUtil.isNumeric("0123"));
        assertFalse(BaseUtil.isNumeric("12a"));
        assertTrue(BaseUtil.charInRange("09afAF"));
        assertFalse(BaseUtil.charInRange("0g"));

        EditText field = new EditText(app);
        // The filters put their result into the field. From "a b!1" the password filter drops only
        // the space, and the name filter drops the '!' as well.
        BaseUtil.inputPasswordCheck(field, new SpannableStringBuilder("a b!1"));
        assertEquals("ab!1", field.getText().toString());
        BaseUtil.inputNameCheck(field, new SpannableStringBuilder("a b!1"));
        assertEquals("ab1", field.getText().toString());
    }

    @Test
    public void dateAndSpanFormatting() {
        // 86400000 ms is one day past the epoch, and no time-zone offset is that large, so the
        // year reads 1970 whatever the default zone is.
        assertEquals("1970", BaseUtil.formatDate(86400000L, "yyyy"));
        Spannable sized = BaseUtil.formatStringSize("12.5V", 0, 4, 20, 12, true);
        // The first span returned has the size 20 that was given for the range starting at 0. The
        // second starts at index 4, where the 'V' is.
        AbsoluteSizeSpan[] sizes = sized.getSpans(0, 5, AbsoluteSizeSpan.class);
        assertEquals(20, sizes[0].getSize());
        assertEquals(4, sized.getSpanStart(sizes[1]));
        // With these arguments formatStringColor puts no span of any kind on the five characters.
        assertEquals(0, BaseUtil.formatStringColor("12.5V", 4, 2, 1, 2).getSpans(0, 5, Object.class).length);
        // The text has two characters and there are three colours. The span over index 1 carries
        // the second colour, so the colours are applied by character position.
        Spannable colored = BaseUtil.formatStringColor("ab", new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF});
        assertEquals(0xFF00FF00, colored.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void lookUpsAndDialer() {
        // Each returned Drawable is traced back to its resource id. A name that matches no
        // drawable falls back to ic_launcher.
        assertEquals(R.drawable.battery, shadowOf(BaseUtil.getDrawableResByName(app, "battery")).getCreatedFromResId());
        assertEquals(R.drawable.ic_launcher, shadowOf(BaseUtil.getDrawableResByName(app, "no_such_image")).getCreatedFromResId());
        assertEquals("1.0", BaseUtil.getVersionName(app));
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(BaseUtil.getWindowMetrics(activity).widthPixels > 0);

        // Robolectric records the started intent instead of opening a dialer, so its action and
        // tel: URI can be read back.
        BaseUtil.callNumber(activity, "123");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:123"), dial.getData());
    }
}
