/*
 * Feeds a paragraph and an inline style to HtmlUtil.modifyHtmlContent and checks the resulting
 * page. The style must sit on the element that wraps the content, no @#$% may remain, and the
 * change_img_size script must be present.
 */
package pj.ahnw.gov.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

/** The news page: the NewsRead.html template takes the article and its style, and offers change_img_size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlUtilTest {

    @Test
    public void templateTakesContentAndStyle() {
        String html = HtmlUtil.modifyHtmlContent("<p>今日农情</p>", "color:#333333;font-size:17px;",
                RuntimeEnvironment.getApplication());
        assertTrue(html.contains("style=\"color:#333333;font-size:17px;\"><p>今日农情</p>"));
        assertFalse(html.contains("@#$%"));
        assertTrue(html.contains("function change_img_size(width)"));
    }
}
