/*
 * Reads a launch-screen image entry from a map, keeping the version, image URL and position, all
 * as strings.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;
import java.util.Map;

import pj.ahnw.gov.util.ModelUtil;

public class LaucherImageModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String version;
	public String imageurl;
	public String position;

	public static LaucherImageModel initWithMap(Map<String, Object> map) {
		LaucherImageModel model = new LaucherImageModel();
		// version stays a string, so any version comparison has to parse it first.
		model.version = ModelUtil.getStringValue(map, "version");
		model.imageurl = ModelUtil.getStringValue(map, "imageurl");
		model.position = ModelUtil.getStringValue(map, "position");
		return model;
	}
}
