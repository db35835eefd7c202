package pj.ahnw.gov.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.TypeModel;

/**
 * Base for the side-panel type lists. The setTypes overloads do nothing here; subclasses override
 * the shape they support, and calling any other overload is silently ignored.
 */
public abstract class BaseRightTypeController{

	protected View contentView;
	protected LayoutInflater	inflater;
	protected Context context;
	protected TypeSelectListener listener;
	protected int layoutId;
	
	/**
	 * The inflater is bound to the application context, not to an activity.
	 */
	public BaseRightTypeController(){
		context=AhnwApplication.getContext();
		inflater=LayoutInflater.from(context);
	}
	
	
	/** 初始化布局**/
	public abstract void init(int layoutId);
	/** 
	* @Description : 设置类型选择监听  
	* @param listener 选择监听  
	 */ 
	public void setListener(TypeSelectListener listener){
		this.listener=listener;
	}

	/** 
	* @Description : 侧拉内容，一维列表  
	* @param father 类型列表
	 */ 
	public void setTypes(List<TypeModel> father){};
	
	/** 
	* @Description : 侧拉内容，二维列表  
	* @param father 父类型列表
	* @param sun 子类型列表
	 */ 
	public  void setTypes(List<TypeModel> father,List<List<TypeModel>> sun){};
	
	/** 
	* @Description : 侧拉内容，双层次 二维列表  
	 */ 
	public void setTypes(List<TypeModel> father1,List<List<TypeModel>> sun1,List<TypeModel> father2,List<List<TypeModel>> sun2){};
	
	/** 
	* @Description : 传出view
	* @return 当前内容view
	 */ 
	public abstract View getView();
	
	/**
	 * Replaces only the context field; the inflater stays bound to the application context.
	 */
	public void setContext(Context context){
		this.context=context;
	}
}
