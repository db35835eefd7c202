package pj.ahnw.gov.widget;

import android.view.KeyEvent;

import pj.ahnw.gov.model.TypeModel;

/** 
  * @Description : 类型列表的点击接口  
  */ 
public interface TypeSelectListener{

	/** 
	* @Description : 单级点击列表事件  
	* @param model 点击的模型  
	 */ 
	abstract void onTypeSelected(TypeModel model);
	
	/** 
	* @Description : 按下时执行，处理返回事件  
	* @param keyCode 按键码  
	 */ 
	public boolean onKeyDown(int keyCode, KeyEvent event);
}
