package pj.ahnw.gov.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pj.ahnw.gov.activity.fragment.MeteorologicalAgricultureFM;
import pj.ahnw.gov.activity.fragment.NyzxFragment;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.util.NavigationUtil;

/**
 * The home grid's configuration (for src/test/java/pj/ahnw/gov/database/ once the screens compile):
 * the first read saves the defaults, later reads come from the database in the saved order, each row
 * mapped back to its catalogue entry (page class and icon).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDBServiceTest {

	private static List<Integer> ids(List<NavigationModel> models) {
		List<Integer> ids = new ArrayList<Integer>();
		for (NavigationModel model : models) {
			ids.add(model.id);
		}
		return ids;
	}

	@Test
	public void firstReadSavesTheDefaultsAndLaterReadsKeepTheSavedOrder() {
		List<NavigationModel> first = NavigationUtil.getConfigurationNavigations();
		assertEquals(ids(NavigationUtil.getDefaultNavigations()), ids(first));

		List<NavigationModel> second = NavigationUtil.getConfigurationNavigations();
		assertNotSame(first, second);
		assertEquals(ids(first), ids(second));
		assertEquals(MeteorologicalAgricultureFM.class, second.get(0).navigationClass);
		assertEquals(NyzxFragment.class, second.get(1).navigationClass);

		List<NavigationModel> reordered = new ArrayList<NavigationModel>(second);
		Collections.reverse(reordered);
		NavigationUtil.getDBService().saveAllNavigationModels(reordered);
		assertEquals(ids(reordered), ids(NavigationUtil.getConfigurationNavigations()));
	}
}
