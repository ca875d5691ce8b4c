package com.apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{
	/**
	 * Compares the sizes of the measure specs and passes the spec with the larger size for both
	 * sides, so the view is square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec)){
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}else{
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

}
