/*
 * Builds TypeModel entries from maps shaped like the service's records. getFathersFromAllTypes
 * must pick out the top-level ones, and getChildsFromAllTypesAndFathers must group the rest under
 * them, one child list per father in father order.
 */
package pj.ahnw.gov.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/** The two-level type pickers split the service's flat type list into fathers and their children. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypeModelTest {

    /**
     * Only id, title and parentid are supplied, all as strings.
     */
    private static TypeModel type(String id, String title, String parentid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("title", title);
        map.put("parentid", parentid);
        return TypeModel.initWithMap(map);
    }

    @Test
    public void flatListSplitsIntoFathersAndTheirChildren() {
        List<TypeModel> all = new ArrayList<TypeModel>();
        // Parent id "0" marks a top-level type; 小麦 is added last to show that children gather
        // under their father wherever they appear in the flat list.
        all.add(type("1", "种植业", "0"));
        all.add(type("11", "水稻", "1"));
        all.add(type("2", "养殖业", "0"));
        all.add(type("21", "生猪", "2"));
        all.add(type("12", "小麦", "1"));

        List<TypeModel> fathers = TypeModel.getFathersFromAllTypes(all);
        List<List<TypeModel>> childs = TypeModel.getChildsFromAllTypesAndFathers(all, fathers);

        assertEquals(2, fathers.size());
        assertEquals("种植业", fathers.get(0).title);
        assertEquals(2, childs.get(0).size());
        // Father 0's children keep list order: 水稻 (index 0) was added before 小麦 (index 1).
        assertEquals("小麦", childs.get(0).get(1).title);
        assertEquals("生猪", childs.get(1).get(0).title);
    }
}
