/*
 * Checks four app themes in turn. Each theme's bar colour must match its expected colour resource.
 * The model from StyleModel.getStyleByAppStyle must give a title style that sets a text colour and
 * a highlight colour that differs from the bar. Each of its other public instance int fields must
 * name a drawable that loads. Reflection walks StyleModel's public fields and skips statics and
 * the names in NOT_DRAWABLES, so a newly added field is checked as a drawable unless it is listed
 * there. The bar colours seen across the themes must all differ.
 */
package pj.ahnw.gov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import pj.ahnw.gov.R;

/** The skin choice: each theme gives its own bar colour and StyleModel's resources for it all load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StyleModelTest {

    /** Fields that hold no drawable: a style, a colour, and the two that are never assigned. */
    private static final List<String> NOT_DRAWABLES = Arrays.asList(
            "title_text_style", "nav_bg_highlight_restid", "bottom_text_style", "add_other");

    @Test
    public void eachThemeGivesItsBarColourAndLoadableResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // themes and bars are parallel arrays: entry i of one pairs with entry i of the other, so
        // BlackTheme is expected to use pink_bar_bg.
        int[] themes = {R.style.BlueTheme, R.style.CyanTheme, R.style.BlackTheme, R.style.RedTheme};
        int[] bars = {R.color.blue_bar_bg, R.color.cyan_bar_bg, R.color.pink_bar_bg, R.color.red_bar_bg};
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < themes.length; i++) {
            // As MainActivity.setTheme reads it.
            TypedArray a = app.obtainStyledAttributes(themes[i], R.styleable.ResourceStyle);
            // Index 1 of the ResourceStyle styleable is the one compared with the bar colour; a
            // theme that leaves it unset yields white, which fails the next check unless the
            // expected colour is white too.
            int bar = a.getColor(1, Color.WHITE);
            // TypedArray instances are pooled, so each one is recycled before the next theme is
            // read.
            a.recycle();
            assertEquals(res.getColor(bars[i]), bar);
            seen.add(bar);

            StyleModel model = StyleModel.getStyleByAppStyle(themes[i]);
            TypedArray title = app.obtainStyledAttributes(model.title_text_style,
                    new int[] {android.R.attr.textColor});
            assertTrue(title.hasValue(0));
            title.recycle();
            // A highlight equal to the bar colour fails here.
            assertNotEquals(bar, res.getColor(model.nav_bg_highlight_restid));
            for (Field f : StyleModel.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || NOT_DRAWABLES.contains(f.getName())) {
                    continue;
                }
                // getInt reads the value held by this model; a field left at 0 is reported under
                // its own name.
                int id = f.getInt(model);
                assertNotEquals(f.getName(), 0, id);
                assertNotNull(f.getName(), res.getDrawable(id));
            }
        }
        // Four entries in the set means no two themes share a bar colour.
        assertEquals(4, seen.size());
    }
}
