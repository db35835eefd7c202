/*
 * Keeps three global callback slots, for a chosen value, a chosen category and a search, as public
 * static fields that callers fill through static setters and other code reads to notify. The
 * single instance holds no state of its own. Each setter touches it before storing the listener.
 * readResolve stops deserialization from producing a second object.
 */
package pj.ahnw.gov.util;

import java.io.Serializable;

/**
 * 
 * @description 保存回调监听的 单例模式;
 */
public class CallBackObject implements Serializable {
	
	public static CallBackObject getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private CallBackObject() {
		
	}
	
	// 防止反序列化 重复创建新的对象
	private Object readResolve() {
		return getInstance();
	}

	/**
	 * 1.1 选择值的回调;
	 */
	public static GetSelectValueListener getSelectValueListener;
	/**
	 * Each call replaces any earlier listener, and passing null empties the slot.
	 */
	public static void setGetSelectValueListener(
			GetSelectValueListener getSelectValueListener) {
		CallBackObject.getInstance();
		CallBackObject.getSelectValueListener = getSelectValueListener;
	}
	public interface GetSelectValueListener {
		public void OnSelect(String value);
	}	
	
	/**
	 * 1.2 选择分类的回调;
	 */
	public static GetSelectFenLeiListener getSelectFenLeiListenerl;
	/**
	 * The listener lands in the field getSelectFenLeiListenerl, whose name ends in an extra l.
	 */
	public static void setGetSelectFenLeiListener(GetSelectFenLeiListener getSelectFenLeiListener) {
		CallBackObject.getInstance();
		CallBackObject.getSelectFenLeiListenerl = getSelectFenLeiListener;
	}
	public interface GetSelectFenLeiListener {
		void OnSelect(String leixingId, String bumenId, String bumenName);
	}
	
	/**
	 * 1.3 搜索的回调;
	 */
	public static GetSearchValueListener getSearchValueListener;
	public static void setGetSearchValueListener(GetSearchValueListener getSearchValueListener) {
		CallBackObject.getInstance();
		CallBackObject.getSearchValueListener = getSearchValueListener;
	}
	public interface GetSearchValueListener {
		void OnSelect();
	}
	
	/*
	 * --------- -------------------- 单例模式   ----------------------------
	 */
	private static class SingletonHolder {
		/**
		 * The holder class is initialized on the first getInstance call, so the instance is built
		 * lazily and only once, under the JVM's class initialization lock.
		 */
		static final CallBackObject INSTANCE = new CallBackObject();
	}

}
