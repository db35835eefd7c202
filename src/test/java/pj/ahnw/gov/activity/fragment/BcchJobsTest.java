/*
 * Exercises the pest, disease and weed screens opened from a home screen tile against the service
 * run in the test process: the paged entry list with pull up and down, the type panel, search, the
 * detail screen with its picture banner and full-screen view, and reading types from the cache
 * file. setUp opens the list and waits for its first entry, so each test starts with the first
 * page loaded. Views are found by their shown text anywhere in the window, and waits go through
 * TestAhnwApplication.idleUntil.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.model.BcchModel;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/**
 * The pest, disease and weed database, from the home screen's 病虫草害 tile against the
 * service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BcchJobsTest {

	private MainActivity main;
	private View root;
	/**
	 * The ListView inside the pull-to-refresh view; the tests read the loaded entries and their
	 * order from it.
	 */
	private ListView entries;

	@Before
	public void setUp() throws Exception {
		main = AppStart.startHome();
		root = main.getWindow().getDecorView();
		AppStart.tap(root, "病虫草害");
		entries = ((PullToRefreshListView) main.findViewById(R.id.bcch_lv)).getRefreshableView();
		// Waits until the first page is in, so each test starts from ten loaded entries.
		shows("稻瘟病");
	}

	private void shows(String text) throws Exception {
		// Searches the whole window, not one panel, for a view with this text.
		TestAhnwApplication.idleUntil(() -> AppStart.find(root, text) != null);
	}

	private String name(int position) {
		// The list's items are BcchModel objects, so name reads the entry's name at that position,
		// such as 稻瘟病 at 0.
		return ((BcchModel) entries.getItemAtPosition(position)).name;
	}

	/** The search button, the text, 搜索 in the dialog. */
	private void search(String text) {
		// The search dialog is the static BaseFragment.searchDialog, which the show-search button
		// opens.
		main.findViewById(R.id.show_search_btn).performClick();
		((TextView) BaseFragment.searchDialog.findViewById(R.id.search_et_dialog)).setText(text);
		BaseFragment.searchDialog.findViewById(R.id.search_btn_dialog).performClick();
	}

	@Test
	public void listsTheFirstCropsEntriesAndPagesOlderOnes() throws Exception {
		// The first page holds ten entries, at positions 0 to 9.
		assertEquals(10, entries.getCount());
		assertEquals("稻瘟病", name(0));
		assertEquals("稻蓟马", name(9));
		AppStart.pull(main.findViewById(R.id.bcch_lv), true);
		// Pulling up at the end adds one older entry, so the count goes from 10 to 11.
		TestAhnwApplication.idleUntil(() -> entries.getCount() == 11);
		assertEquals("胡麻叶斑病", name(10));
		// Past the end nothing older comes, nor newer on the pull down: the list keeps the older entry.
		AppStart.pull(main.findViewById(R.id.bcch_lv), true);
		AppStart.pull(main.findViewById(R.id.bcch_lv), false);
		// Both further pulls leave the count at 11 and the older entry at position 10.
		assertEquals(11, entries.getCount());
		assertEquals("胡麻叶斑病", name(10));
	}

	@Test
	public void typePanelSwitchesToTheWeedsOfAType() throws Exception {
		main.findViewById(R.id.type_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(AppStart.find(root, "粮食作物"));
		AppStart.tap(root, "禾本科杂草");
		AppStart.tap(root, "稻田杂草");
		// Picking the weed type replaces the list, so the wait ends when its first entry is 稗草,
		// out of two entries.
		TestAhnwApplication.idleUntil(() -> "稗草".equals(name(0)));
		assertEquals(2, entries.getCount());
		assertEquals("千金子", name(1));
	}

	@Test
	public void searchFindsEntriesOrSaysNoneFound() throws Exception {
		search("螟");
		// Three entries match the search text, in the order shown.
		TestAhnwApplication.idleUntil(() -> entries.getCount() == 3);
		assertEquals("二化螟", name(0));
		assertEquals("稻纵卷叶螟", name(2));

		search("玉米螟");
		TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("未搜索到相关数据"));
		// A search with no results keeps the three entries from the earlier search.
		assertEquals(3, entries.getCount());

		search(" ");
		// A blank search is refused at once without a wait, so no request goes out for it.
		assertTrue(ShadowToast.showedToast("请输入搜索内容"));
	}

	@Test
	public void detailShowsSectionsAndPicturesThatOpenFullScreen() throws Exception {
		AppStart.tap(root, "稻瘟病");
		shows("防治方法");
		assertNotNull(AppStart.find(root, "水稻最重要的真菌病害，叶、节、穗颈均可发病"));
		assertNotNull(AppStart.find(root, "叶瘟病斑呈梭形，中央灰白色，边缘褐色；穗颈瘟使穗颈变褐枯死，形成白穗。"));
		assertNotNull(AppStart.find(root, "叶瘟病斑"));
		// Four simulated seconds let the banner move on to the second picture's caption.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNotNull(AppStart.find(root, "穗颈瘟"));

		ViewPager banner = (ViewPager) main.findViewById(R.id.thumbnails_banner);
		// Clicking the ViewPager's child at index 1 starts the picture viewer with that picture's
		// path in the "picpath" extra.
		banner.getChildAt(1).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		assertTrue(show.getStringExtra("picpath").endsWith("/img/bcch_701_2.png"));
		ShowImageAcitivity image = Robolectric.buildActivity(ShowImageAcitivity.class, show).setup().get();
		ImageView zoom = (ImageView) image.findViewById(R.id.zoommimgView);
		// The picture loads in the background, so the test waits for a bitmap in the zoom view.
		TestAhnwApplication.idleUntil(() -> zoom.getDrawable() instanceof BitmapDrawable);
		AppStart.screenshot(main, new File("target/bcch-detail.png"));
	}

	@Test
	public void detailWithoutPicturesShowsTheNoPictureImage() throws Exception {
		main.findViewById(R.id.type_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(root, "禾本科杂草");
		AppStart.tap(root, "稻田杂草");
		TestAhnwApplication.idleUntil(() -> "稗草".equals(name(0)));
		main.changeRightViewState();
		AppStart.tap(root, "稗草");
		shows("防除方法");
		// Without pictures the banner still holds one page, and the title row is hidden.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.thumbnails_banner)).getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.title_tv_ll).getVisibility());
	}

	@Test
	public void typesAreReadFromTheirCacheOnTheNextVisit() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "ahnw/cache/getBcchTypes.cache");
		// The first visit writes the types to this cache file; the wait ends once it holds data.
		TestAhnwApplication.idleUntil(() -> cache.length() > 0);
		// The extra 200 ms leaves time for a write that has begun to end before the file is
		// replaced.
		Thread.sleep(200);
		// The replacement holds one crop, 711, with one child, 714, so types that came from the
		// service would not give the list checked below.
		Files.write(cache.toPath(), ("{\"action\":\"getBcchTypes\",\"data\":{\"crop\":[{\"id\":\"711\",\"title\":"
				+ "\"经济作物\",\"parentid\":\"0\"},{\"id\":\"714\",\"title\":\"棉花\",\"parentid\":\"711\"}]}}")
				.getBytes("UTF-8"));
		AppStart.tap(root, "返回");
		AppStart.tap(root, "病虫草害");
		ListView again = ((PullToRefreshListView) main.findViewById(R.id.bcch_lv)).getRefreshableView();
		// On the second visit the list loads for the cached type alone, one entry 棉铃虫, showing the
		// types were read from the file.
		TestAhnwApplication.idleUntil(() -> again.getCount() == 1);
		assertEquals("棉铃虫", ((BcchModel) again.getItemAtPosition(0)).name);
	}
}
