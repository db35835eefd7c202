/*
 * Holds a bitmap together with its source URL and the view meant to display it.
 */
package pj.ahnw.gov.http;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapResponse {

	public Bitmap bitmap;
	public String url;
	public View view;


	public BitmapResponse(){

	}

	public BitmapResponse(Bitmap bitmap,String url,View view){
		this.bitmap=bitmap;
		this.url=url;
		this.view=view;
	}
}
