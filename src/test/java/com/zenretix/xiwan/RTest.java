/*
 * Robolectric tests that walk every nested class of R by reflection and load each resource through
 * the application's Resources, the way a caller of the SDK would. They check type and entry names,
 * colour values, dimension order, selector states, layout inflation, raw file contents, strings,
 * styles and the manifest's references back into R. The shared context and resources come from
 * instance fields, and each test reads them on its own without relying on any other test.
 */
package com.zenretix.xiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Loads every resource of R by its id, as a caller of the SDK does. */
@RunWith(RobolectricTestRunner.class)
public class RTest {
    /**
     * NORMAL is empty, so it matches only selector items that require no state.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    /**
     * JUnit creates a new instance for each test, so every test starts from its own reference to
     * the application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * R fields are static, so the receiver is null.
     */
    private static int id(Field field) throws IllegalAccessException {
        return field.getInt(null);
    }

    @Test
    public void everyFieldNamesAResourceOfItsNameAndType() throws Exception {
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                String name = field.getName();
                // Style names with dots become underscores in R, so XiWanSDK_Divider_Horizontal
                // maps back to XiWanSDK.Divider.Horizontal.
                if (type == R.style.class) {
                    name = name.replace('_', '.');
                }
                // The nested class's simple name, such as color, must equal the resource type
                // name.
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id(field)));
                assertEquals(name, res.getResourceEntryName(id(field)));
                count++;
            }
        }
        // These totals are fixed, so adding or removing any resource fails the test; the 68 ids
        // are part of the 235.
        assertEquals(235, count);
        assertEquals(68, R.id.class.getFields().length);
    }

    @Test
    public void colorsLoadWithTheValuesTheirNamesCarry() throws Exception {
        for (Field field : R.color.class.getFields()) {
            int color = res.getColor(id(field), null);
            String name = field.getName();
            // substring(9) skips the nine characters of jz_color_, so jz_color_ff8800 must load as
            // 0xFF8800 with opaque alpha, which is 0xFFFF8800.
            if (name.matches("jz_color_\\p{XDigit}{6}")) {
                assertEquals(name, 0xFF000000 | Integer.parseInt(name.substring(9), 16), color);
            } else if (name.endsWith("_transparent")) {
                // Colours ending in _transparent must be zero in every channel; any other colour
                // only has to load.
                assertEquals(name, 0, color);
            }
        }
        assertEquals(0xFF000000, res.getColor(R.color.common_black, null));
    }

    @Test
    public void textSizesRiseAndItemHeightsAreSet() throws Exception {
        for (String prefix : new String[] {"xiwan_common_", "jz_common_"}) {
            // Starting at 0 means little must be positive, and each following size must be
            // strictly larger.
            float last = 0;
            for (String size : new String[] {"little", "small", "medium", "large", "larger"}) {
                float value = res.getDimension(id(R.dimen.class.getField(prefix + size)));
                assertTrue(prefix + size, value > last);
                last = value;
            }
            // The item height must exceed the larger text size of the same prefix.
            assertTrue(res.getDimension(id(R.dimen.class.getField(prefix + "item_height"))) > last);
        }
    }

    @Test
    public void drawablesLoadAndSelectorsFollowThePressedState() throws Exception {
        int selectors = 0;
        for (Field field : R.drawable.class.getFields()) {
            Drawable drawable = res.getDrawable(id(field), null);
            if (drawable instanceof StateListDrawable) {
                StateListDrawable selector = (StateListDrawable) drawable;
                // Pressing must show a drawable whose entry name contains pressed, and the
                // unpressed state must show one whose name does not.
                assertTrue(field.getName(), shownFrom(selector, PRESSED).contains("pressed"));
                assertFalse(field.getName(), shownFrom(selector, NORMAL).contains("pressed"));
                selectors++;
            }
        }
        assertEquals(6, selectors);
    }

    private String shownFrom(StateListDrawable selector, int[] state) {
        // findStateDrawableIndex gives the first item matching the state, and the shadow reports
        // the resource id that item was inflated from.
        Drawable shown = selector.getStateDrawable(selector.findStateDrawableIndex(state));
        return res.getResourceEntryName(Shadows.shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void layoutsInflate() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup parent = new FrameLayout(context);
        for (Field field : R.layout.class.getFields()) {
            // Passing the parent without attaching lets the parent build layout params from the
            // root's attributes, so every layout root must declare a width of match_parent.
            View view = inflater.inflate(id(field), parent, false);
            assertEquals(field.getName(), ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        }
    }

    @Test
    public void rawFilesHoldAVersionOrChannel() throws Exception {
        for (Field field : R.raw.class.getFields()) {
            try (InputStream in = res.openRawResource(id(field))) {
                // The first whitespace-separated token must be only digits and dots, such as
                // 1.2.0; an empty file fails the test.
                assertTrue(field.getName(), new Scanner(in, "UTF-8").next().matches("[0-9.]+"));
            }
        }
    }

    @Test
    public void stringsLoad() throws Exception {
        for (Field field : R.string.class.getFields()) {
            // Every string must be non-empty.
            assertTrue(field.getName(), !res.getString(id(field)).isEmpty());
        }
        assertEquals("确定", res.getString(R.string.xiwan_dialog_ensure));
    }

    @Test
    public void stylesApplyAndTheManifestUsesThem() throws Exception {
        for (Field field : R.style.class.getFields()) {
            // Each style is set as the theme and resolved once, so any style that fails to load
            // fails the test.
            context.setTheme(id(field));
            context.obtainStyledAttributes(id(field), new int[] {android.R.attr.background}).recycle();
        }
        for (int dialog : new int[] {R.style.XiWanSdkDialog, R.style.JzSDKUnionDialog}) {
            TypedArray a = context.obtainStyledAttributes(dialog, new int[] {android.R.attr.windowIsFloating});
            // The default is false, so a dialog style that does not set windowIsFloating fails.
            assertTrue(a.getBoolean(0, false));
            a.recycle();
        }
        TypedArray divider = context.obtainStyledAttributes(R.style.XiWanSDK_Divider_Horizontal,
                new int[] {android.R.attr.background, android.R.attr.layout_height});
        assertEquals(res.getColor(R.color.xiwan_common_divider, null), divider.getColor(0, 0));
        // The horizontal divider must use the divider colour as its background and be exactly one
        // pixel high.
        assertEquals(1, divider.getDimensionPixelSize(1, 0));
        divider.recycle();

        ApplicationInfo app = context.getApplicationInfo();
        // The manifest's application label, icon and theme must point at these R entries.
        assertEquals(R.string.app_name, app.labelRes);
        assertEquals(R.drawable.ic_launcher, app.icon);
        assertEquals(R.style.AppTheme, app.theme);
    }
}
