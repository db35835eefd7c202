/*
 * Draws a temperature chart with one column per model: a high point and a low point, two polylines
 * joining them, labels, status text, an icon and a two-line time caption. setWeatherModels stores
 * the list and has initData turn temperatures into pixel points and a chart height. The point x
 * positions come from the width saved by the last onMeasure pass made while height was still 0.
 * onDraw only reads maxPoints and minPoints, which initData alone fills. Before any data is set,
 * onMeasure reports a height of 5 pixels.
 */
package pj.ahnw.gov.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.WeatherModel;

@SuppressLint({"DrawAllocation", "WrongCall", "ResourceAsColor"})
public class WeatherView extends View {

	private static int topY = 40;
	private static final int pointSize = 10;
	// Baseline for all points, set by initData to height minus buttomPanding.
	private static int buttomY;
	private static final int buttomPanding = 40;
	private static final int marginX = 10;
	
	List<WeatherModel> models = null;
	// Stays 0 until initData runs; once positive, onMeasure uses it as the measured height
	// whatever the parent spec says.
	private int height;
	// Pixels per degree of temperature.
	private int distanceY = 10;
	private WeatherModel maxModel;
	private WeatherModel minModel;
	private List<Point> maxPoints;
	private List<Point> minPoints;
	// Width saved while no chart height exists yet; initData splits it evenly into one column per
	// model.
	private int measuredWidth;

	public WeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherView(Context context) {
		super(context);
	}

	private int width;

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(models==null || models.size()==0){
			return ;
		}
		
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(35);
		
		Paint textPaint2 = new Paint();
		textPaint2.setColor(Color.WHITE);
		textPaint2.setTextSize(30);
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		
		Paint paint1 = new Paint();
		paint1.setColor(Color.rgb(132, 174, 59));
		paint1.setAntiAlias(true);
		paint1.setStrokeWidth(1);

		int iconHeght = 0;
		
		 // Screen y grows downward, so this finds the lowest low-temperature point; icons and time
		 // captions are drawn below it.
		 for (int i= 0; i< minPoints.size(); i++){
			 Point pointTemp = minPoints.get(i);
			 if(pointTemp.y > iconHeght){
				 iconHeght = pointTemp.y;
			 }
		 }
		
		for (int i = 0; i < maxPoints.size(); i++) {
			WeatherModel model = models.get(i);

			Bitmap iconTemp = BitmapFactory.decodeResource(getResources(),
					getIconResId(model));

			// This holds the high-temperature point: its circle sits buttomPanding above the
			// stored y, with the value 70 above and the status 20 above.
			Point minPoint = maxPoints.get(i);
			canvas.drawCircle(minPoint.x, minPoint.y - buttomPanding, pointSize, paint);
			float textLength = textPaint.measureText(model.maxTemperature+"°");
			canvas.drawText(model.maxTemperature+ "°", minPoint.x - textLength / 2-10, minPoint.y -70, textPaint);

			float textLength2 = textPaint.measureText(model.Status);
			canvas.drawText(model.Status, minPoint.x - textLength2 / 2, minPoint.y -20, textPaint);

			// The low value's label is drawn at the stored y, which is buttomPanding below its
			// circle.
			Point minPoint1 = minPoints.get(i);
			canvas.drawCircle(minPoint1.x, minPoint1.y - buttomPanding, pointSize, paint);
			float len = textPaint.measureText(model.minTemperature+"°");
			canvas.drawText(model.minTemperature+ "°", minPoint1.x - len / 2-10, minPoint1.y, textPaint);
			
			float textLength3 = textPaint2.measureText(model.time);
			System.out.println("weatherModel.time: "+model.time);
			canvas.drawBitmap(iconTemp, minPoint1.x - textLength3 / 2, iconHeght+30, paint);
			
			// Splits time into its first two characters and the rest on two lines; a time shorter
			// than two characters makes substring throw.
			canvas.drawText(model.time.substring(0, 2), minPoint1.x - textLength3 / 2, iconHeght+110, textPaint2);
			canvas.drawText(model.time.substring(2), minPoint1.x - textLength3 / 2, iconHeght+145, textPaint2);
			
			// Each segment joins column i to column i+1, so the last column starts none.
			if (i < maxPoints.size() - 1) {
				Point lastPoint = maxPoints.get(i);
				Point nextPoint = maxPoints.get(i + 1);
				canvas.drawLine(lastPoint.x, lastPoint.y - buttomPanding,
						nextPoint.x, nextPoint.y - buttomPanding, paint);
				
				Point lastPoint2 = minPoints.get(i);
				Point nextPoint2 = minPoints.get(i + 1);
				canvas.drawLine(lastPoint2.x, lastPoint2.y-buttomPanding,
						nextPoint2.x, nextPoint2.y-buttomPanding, paint);
			}
		}
		canvas.save();
		canvas.restore();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (height > 0) {
			int widthSize = measureWidth(widthMeasureSpec);
			setMeasuredDimension(widthSize, height);
		} else {
			measuredWidth = measureWidth(widthMeasureSpec);
			measureHeight(heightMeasureSpec);

			// With no chart height yet, the view takes the full width but only 5 pixels of height.
			setMeasuredDimension(measuredWidth, 5);
		}
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);

		int specSize = MeasureSpec.getSize(measureSpec);
		
		// 500 applies only to UNSPECIFIED; AT_MOST and EXACTLY both take the spec size.
		result = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		result = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}


	// Each column's icon comes from typeMinResourceId.
	private int getIconResId(WeatherModel model) {
		return model.typeMinResourceId;
	}

	private void initData(int width) {
		int count = models.size();
		maxModel = getMaxValue(models);
		minModel = getMinValue(models);

		System.out.println(maxModel);
		int maxTM = maxModel.maxTemperature;
		int minTM = minModel.minTemperature;
		int distance = maxTM - minTM;
		// Example: an overall high of 30 and low of 20 gives 10*10+320 = 420, so buttomY is 380.
		height = distance * distanceY + 320;
		buttomY = height - buttomPanding;
		// Shadows the static marginX. Example: width 700 with 7 models gives 100, so x is 45, 145,
		// 245 and so on.
		int marginX = width / models.size();
		maxPoints = new ArrayList<Point>();
		minPoints = new ArrayList<Point>();
		for (int i = 0; i < count; i++) {
			WeatherModel model = models.get(i);
			Point point = new Point();
			distance = model.maxTemperature - minModel.minTemperature;
			point.x = (marginX - pointSize) / 2 + i * marginX;
			// Example with buttomY 380: a 30° high gives 380-136-100 = 144, and a 20° low gives
			// 244. Circles are drawn 40 pixels higher.
			point.y = buttomY - 136 - distanceY * distance;
			maxPoints.add(point);

			Point point1 = new Point(); 
			distance = model.minTemperature - minModel.minTemperature;
			point1.x = (marginX - pointSize) / 2 + i * marginX;
			point1.y = buttomY - 136 - distanceY * distance;
			minPoints.add(point1);
		}

	}

	public void setWeatherModels(List<WeatherModel> models) {
		this.models = models;
		initData(measuredWidth);
		setBackgroundResource(R.drawable.space);
		// Integer.MIN_VALUE decodes as an AT_MOST spec of size 0, so with height now positive this
		// records width 0 and the computed height; invalidate then asks for a redraw.
		onMeasure(-2147483648, -2147483648);
		invalidate();
	}

	private WeatherModel getMinValue(List<WeatherModel> models) {
		// Starts from the first model, so ties keep the earliest entry, and an empty list throws.
		WeatherModel temp = models.get(0);
		for (int i = 0; i < models.size(); i++) {
			WeatherModel model = models.get(i);
			if (model.minTemperature < temp.minTemperature) {
				temp = model;
			}
		}
		return temp;
	}

	private WeatherModel getMaxValue(List<WeatherModel> models) {
		// Picks the model with the highest maxTemperature; initData takes the overall high from
		// it.
		WeatherModel temp = models.get(0);
		for (int i = 0; i < models.size(); i++) {
			WeatherModel model = models.get(i);
			if (model.maxTemperature > temp.maxTemperature) {
				temp = model;
			}
		}
		return temp;
	}
}
