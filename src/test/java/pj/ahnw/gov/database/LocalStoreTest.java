/*
 * Uses the app's database services directly, without screens: favourites, browse history,
 * switchable accounts and offline videos are saved and read back, and favourites and history are
 * also deleted. Rows are compared by the fields the screens read.
 */
package pj.ahnw.gov.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pj.ahnw.gov.model.CollectModel;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.model.VideoModel;

/** The local stores as the screens use them, on the device's database. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@Test
	public void favouriteIsSavedFoundPerUserAndDeleted() {
		CollectDBService collects = new CollectDBService();
		collects.saveCollectModel(new CollectModel(0, "12", "夏季水稻田间管理要点", "2014-06-19 10:00:00", "1"), "1");

		// The same object with a different last argument finds nothing, so that argument is part
		// of the lookup.
		CollectModel found = collects.getSingleMode("12", "1", "1");
		assertEquals("夏季水稻田间管理要点", found.title);
		assertNull(collects.getSingleMode("12", "1", "2"));
		assertEquals(1, collects.getAllCollectModels("1").size());

		collects.deleteCollectModel(found.id, "1");
		assertNull(collects.getSingleMode("12", "1", "1"));
		// Once the only favourite is deleted, the list read back is null, not an empty list.
		assertNull(collects.getAllCollectModels("1"));
	}

	@Test
	public void historyKeepsWhatWasReadNewestFirst() {
		BrowseHistoryDBService history = new BrowseHistoryDBService();
		history.saveHistoryModel(new CollectModel(0, "1", "夏季水稻田间管理要点", "2014-06-19 10:00:00", "1"));
		history.saveHistoryModel(new CollectModel(0, "2", "小麦收购价格平稳", "2014-06-20 09:00:00", "0"));

		// The history is read back newest first, so the later save comes first.
		List<CollectModel> read = history.getAllHistoryModels();
		assertEquals(2, read.size());
		assertEquals("小麦收购价格平稳", read.get(0).title);
		assertNotNull(history.getSingleMode("1", "1"));

		history.deleteHistoryModel(read.get(0).id);
		// Deleting the newest row leaves the other one as the first.
		assertEquals("1", history.getAllHistoryModels().get(0).objectId);
	}

	@Test
	public void accountsAndOfflineVideosReadBackByColumn() {
		UserModel user = new UserModel();
		user.userName = "nongmin";
		user.iconimageurl = "http://127.0.0.1/img/user1.png";
		new SwitchUserDBService().saveSwitchUserModel(user, "nongmin123");
		// The saved password is read back into the passwrod field, as spelled in the model.
		UserModel saved = new SwitchUserDBService().getAllSwitchUserModels().get(0);
		assertEquals("nongmin", saved.userName);
		assertEquals("nongmin123", saved.passwrod);
		assertEquals("http://127.0.0.1/img/user1.png", saved.iconimageurl);

		OfflineVideoDBService videos = new OfflineVideoDBService();
		videos.saveCollectModel(new VideoModel(7, "专家详解水稻病虫害", "2014-09-01", "a.jpg", "12:30", "http://h/v.mp4"));
		// Offline videos are looked up by their numeric id.
		VideoModel video = videos.getSingleMode(7);
		assertEquals("专家详解水稻病虫害", video.title);
		assertEquals("http://h/v.mp4", video.streamUrl);
	}
}
