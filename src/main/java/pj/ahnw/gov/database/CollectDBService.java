/*
 * Keeps favourites in the collect table through RecordDBService. Each read, save and delete
 * filters by the userId passed in, so one user's favourites never appear in another user's list.
 */
package pj.ahnw.gov.database;

import java.util.List;

import pj.ahnw.gov.model.CollectModel;

/**
 * 收藏(按登录用户保存)
 */
public class CollectDBService extends RecordDBService {

	public CollectDBService() {
		super("collect", "collectid");
	}

	/** 用户对这条内容的收藏,没有时为 null */
	public CollectModel getSingleMode(String objectId, String type, String userId) {
		return find(objectId, type, userId);
	}

	public void saveCollectModel(CollectModel model, String userId) {
		save(model, userId);
	}

	/** 用户的所有收藏,新的在前;没有时为 null */
	public List<CollectModel> getAllCollectModels(String userId) {
		return findAll(userId);
	}

	public void deleteCollectModel(int id, String userId) {
		delete(id, userId);
	}
}
