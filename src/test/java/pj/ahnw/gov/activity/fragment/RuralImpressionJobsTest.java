/*
 * Drives the 乡村印象 screen under Robolectric. ruralImpression starts the home screen, logs in,
 * returns to the index tab and opens the grid entry, and each test then picks the left or right
 * pane. The left pane's farm report list is checked for grouping and filtering, then followed to a
 * group's photo wall, a picture's detail and the full-screen image. The right pane is checked for
 * paging. An upload goes through the gallery result, the scaling dialog and the send, after which
 * the new picture must lead the list. Lists fill from asynchronous replies, so every check waits
 * through idleUntil or waitForList first.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.util.RunCache;

/** Rural impression (grid 乡村印象): the farm report list, the leisure photos, the photo wall, a picture, an upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RuralImpressionJobsTest {

	/** Home -> 乡村印象, logged in as nongmin. */
	private static MainActivity ruralImpression() throws Exception {
		MainActivity main = AppStart.startHome();
		AppStart.login(main, "nongmin", "nongmin123");
		// The login leaves another tab shown, so the index tab is clicked and the looper drained
		// before the grid label can be tapped.
		main.findViewById(R.id.main_index_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(main.getWindow().getDecorView(), "乡村印象");
		return main;
	}

	private static List<String> texts(Activity activity) {
		// Several tests compare indexes in this list, so they rely on the texts coming back in the
		// order the views are laid out.
		return AppStart.visibleTexts(activity.getWindow().getDecorView());
	}

	private static void waitForList(final MainActivity main, final int id) throws Exception {
		TestAhnwApplication.idleUntil(() -> {
			View list = main.findViewById(id);
			// A list counts as loaded only when it is an AdapterView whose adapter is set and
			// holds at least one item. A missing view, or an adapter not yet set, keeps the wait
			// going.
			return list instanceof AdapterView && ((AdapterView<?>) list).getAdapter() != null
					&& ((AdapterView<?>) list).getAdapter().getCount() > 0;
		});
	}

	@Test
	public void farmReportListGroupsTheUsersPicturesByTimeAndOpensThePhotoWallAndAPicture() throws Exception {
		MainActivity main = ruralImpression();
		main.findViewById(R.id.left_btn).performClick();
		TestAhnwApplication.idleUntil(() -> AppStart.find(main.getWindow().getDecorView(), "肥西") != null);
		List<String> texts = texts(main);
		// nongmin's two groups, newest first; zhuanjia's pictures and the 休闲拍客 ones are not listed
		assertTrue(texts.toString(), texts.indexOf("6月19日") < texts.indexOf("6月18日"));
		assertTrue(texts.toString(), texts.contains("合肥") && !texts.contains("黄山") && !texts.contains("巢湖"));

		// the 合肥 group has three pictures: its photo wall shows them
		View row = (View) AppStart.find(main.getWindow().getDecorView(), "合肥").getParent();
		// The city text sits in nested layouts, so the loop climbs parents until it reaches the
		// group row that holds the photo-wall button.
		while (row.findViewById(R.id.enter_photowall_btn) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.enter_photowall_btn).performClick();
		waitForList(main, R.id.recreation_making_pic_gv);
		AdapterView<?> wall = (AdapterView<?>) main.findViewById(R.id.recreation_making_pic_gv);
		assertEquals(3, wall.getAdapter().getCount());
		assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("农情上报", "18日", "6月")));

		// one picture: its text, place and time; tapped, it opens full screen
		wall.performItemClick(wall.getChildAt(0), 0, 0);
		// The detail's location view exists before its text is bound, so the wait also requires
		// that text to be non-empty.
		TestAhnwApplication.idleUntil(() -> main.findViewById(R.id.photo_impression_location_tv) != null
				&& ((TextView) main.findViewById(R.id.photo_impression_location_tv)).length() > 0);
		texts = texts(main);
		assertTrue(texts.toString(), texts.contains("合肥") && texts.contains("2014-06-18 09:30:00.000"));
		main.findViewById(R.id.photo_impression_iv).performClick();
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowImageAcitivity.class.getName(), full.getComponent().getClassName());
		// The full-screen intent carries the picture's URL on the local test server, with any
		// port, under img/rural_<n>.png.
		assertTrue(full.getStringExtra("picpath").matches("http://127\\.0\\.0\\.1:\\d+/img/rural_\\d+\\.png.*"));
	}

	@Test
	public void leisurePhotosShowEveryonesPicturesAndOpenOne() throws Exception {
		MainActivity main = ruralImpression();
		main.findViewById(R.id.right_btn).performClick();
		waitForList(main, R.id.grid_view);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.grid_view);
		// a page, no more (a scroll before the first reply asked for none); a drag to the end loads the rest
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, grid.getAdapter().getCount());
		AppStart.screenshot(main, new File("target/rural-leisure.png"));
		AppStart.pull(grid, true);
		// Pulling to the end fetches the remaining two pictures, for twelve in all.
		TestAhnwApplication.idleUntil(() -> grid.getAdapter().getCount() == 12);
		// Opens the first photo by its position and waits for its detail to bind the location.
		grid.performItemClick(null, 0, 0);
		TestAhnwApplication.idleUntil(() -> main.findViewById(R.id.photo_impression_location_tv) != null
				&& ((TextView) main.findViewById(R.id.photo_impression_location_tv)).length() > 0);
		assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("巢湖", "湖边晚霞")));
	}

	@Test
	public void uploadNeedsAPictureThenShowsInTheListAndOnItsWall() throws Exception {
		MainActivity main = ruralImpression();
		main.findViewById(R.id.left_btn).performClick();
		TestAhnwApplication.idleUntil(() -> AppStart.find(main.getWindow().getDecorView(), "肥西") != null);
		main.findViewById(R.id.photograph_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.sent_photo_btn).performClick();
		// Sending before a picture is chosen is refused with this toast.
		assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());

		// the gallery hands back a picture file
		File picture = new File(main.getCacheDir(), "field.png");
		// A small solid-colour PNG in the cache directory is the file the gallery result will
		// point to.
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3a8a3a);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		main.findViewById(R.id.photo_iv_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从本地选取");
		Intent gallery = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// receiveResult answers the pending ACTION_GET_CONTENT request with the file Uri, as a
		// gallery would.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// the picture is scaled on a worker thread behind a progress dialog, which then keeps its path
		TestAhnwApplication.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After the dialog closes, the extra sleep gives the worker thread time to hand back the
		// scaled picture's path before the send.
		Thread.sleep(500);
		((TextView) main.findViewById(R.id.photo_introduce_et)).setText("晒场上的新麦");
		main.findViewById(R.id.sent_photo_btn).performClick();
		TestAhnwApplication.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// back on the list (its old rows still shown), which the reload's reply starts with today's group in the chosen city
		String today = new java.text.SimpleDateFormat("M月d日").format(new java.util.Date());
		AppStart.until(main, today);
		List<String> texts = texts(main);
		// In layout order, a group's date comes three texts before the first 肥西 and its city two
		// before. The first group must therefore carry today's date and the cached city.
		assertEquals(texts.toString(), today, texts.get(texts.indexOf("肥西") - 3));
		assertEquals(RunCache.getForCache("city"), texts.get(texts.indexOf("肥西") - 2));
		// img1_iv is the first picture of the first group, which is now the upload. Its detail
		// shows the typed introduction, and its full-screen path is under img/upload_<n>.jpg.
		main.findViewById(R.id.img1_iv).performClick();
		TestAhnwApplication.idleUntil(() -> AppStart.find(main.getWindow().getDecorView(), "晒场上的新麦") != null);
		main.findViewById(R.id.photo_impression_iv).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("picpath").matches(".*/img/upload_\\d+\\.jpg"));
	}
}
