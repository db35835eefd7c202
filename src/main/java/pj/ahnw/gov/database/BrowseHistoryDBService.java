/*
 * Keeps browse history in the history table through RecordDBService. Every call passes the same
 * NO_USER value as the user id, so history rows form one list no matter who is logged in.
 */
package pj.ahnw.gov.database;

import java.util.List;

import pj.ahnw.gov.model.CollectModel;

/**
 * 浏览记录
 */
public class BrowseHistoryDBService extends RecordDBService {

	/** 浏览记录不分用户 */
	private static final String NO_USER = "";

	public BrowseHistoryDBService() {
		super("history", "historyid");
	}

	/** 这条内容的浏览记录,没有时为 null */
	public CollectModel getSingleMode(String objectId, String type) {
		return find(objectId, type, NO_USER);
	}

	public void saveHistoryModel(CollectModel model) {
		save(model, NO_USER);
	}

	/** 所有浏览记录,新的在前;没有时为 null */
	public List<CollectModel> getAllHistoryModels() {
		return findAll(NO_USER);
	}

	public void deleteHistoryModel(int id) {
		delete(id, NO_USER);
	}
}
