/*
 * Seeds three launcher-image rows at version 0 and runs DownLauncherImageService once. It then
 * waits until the first stored row carries version 1 and checks that only the two rows from the
 * service remain.
 */
package pj.ahnw.gov.service;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.database.LaucherImgDBService;
import pj.ahnw.gov.model.LaucherImageModel;

/** A new launcher-image set from the service replaces the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class DownLauncherImageServiceTest {

	@Test
	public void launcherImageRowsAreReplacedNotAddedTo() throws Exception {
		final LaucherImgDBService images = new LaucherImgDBService();
		for (int i = 1; i <= 3; i++) {
			LaucherImageModel old = new LaucherImageModel();
			old.version = "0";
			old.imageurl = "http://127.0.0.1/img/old_" + i + ".png";
			old.position = i + "";
			images.saveLaucherImageModel(old);
		}
		// create then startCommand runs onCreate and onStartCommand with flags 0 and start id 1;
		// the rows change later, so the next line polls for them.
		Robolectric.buildService(DownLauncherImageService.class).create().startCommand(0, 1);
		TestAhnwApplication.idleUntil(() -> "1".equals(images.getAllLaucherImageModels().get(0).version));

		List<LaucherImageModel> rows = images.getAllLaucherImageModels();
		// Two rows rather than five: the three old rows were dropped, not kept beside the new set.
		assertEquals(2, rows.size());
		assertEquals("1", rows.get(1).version);
		assertEquals("2", rows.get(1).position);
	}
}
