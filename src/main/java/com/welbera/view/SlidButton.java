/*
 * A two-state switch view that draws one of two bitmaps and is toggled by touch. onTouch stores
 * the finger's x in nowX on down and move; on release it sets nowChoose from whether the finger
 * ended in the right half of bg_on's width, and calls the registered OnChangedListener only when
 * that state actually changed. onDraw picks the bitmap from nowX, while setChecked sets both
 * fields without notifying. Both bitmaps are decoded once in init, which each constructor calls.
 */
package com.welbera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welbera.ui.R;

/**
 * 自定义拖动效果，按钮View
 * 
 * **/
public class SlidButton extends View implements View.OnTouchListener {
	//这是背景图
	private Bitmap bg_on, bg_off;
	private Rect btn_on, btn_off;
	/**
	 * downX and nowX are x coordinates in the view's own space, taken from MotionEvent.getX().
	 */
	private float downX, nowX;
	//私有变量现在的状态
	private boolean nowChoose = false;
	private boolean onSlip = false;
	/**
	 * Guards the callback on release; it becomes true on the first SetOnChangedListener call and
	 * is never reset.
	 */
	private boolean hasChangedListener = false;
	private OnChangedListener changedListener;
	public SlidButton(Context context){
		super(context);
		init();
	}
	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.wallet_base_btn_pressed_on);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.wallet_base_btn_default_off);
		setOnTouchListener(this);
	}

	/**
	 * The drawn image follows nowX, not nowChoose. nowX starts at 0, so the off image shows until
	 * a touch moves it past half of bg_on's width, or setChecked(true) moves it there.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		if (nowX < bg_on.getWidth() / 2) {
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moves update nowX with no check of onSlip, so the drawn image tracks the finger
			// during a drag.
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press to the right of or below the on-bitmap's size returns false, so this
			// listener declines that touch.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight()) {
				return false;
			}
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			boolean lastChoose = nowChoose;
			//如果放下手指位于控件的右半边，则为选中状态
            if (event.getX() >= (bg_on.getWidth()/2)) {
				nowChoose = true;
			}else{
				nowChoose = false;
			}
			// The listener fires only on a real change; releasing on the same side it started
			// reports nothing.
			if (hasChangedListener && lastChoose != nowChoose) {
				changedListener.OnChanged(nowChoose);
			}
			break;
		default:
			break;
		}
		// 重绘
		invalidate();
		// Returning true consumes the event, so the view's own onTouchEvent does not run.
		return true;
	}

	/***
	 * 设置滑块的当前状态 *
	 */
	public void setChecked(boolean checked) {
		nowChoose = checked;
		// Checked puts nowX at the full bitmap width, past the half mark, so onDraw shows the on
		// image; no listener is called here.
		nowX = checked ? bg_on.getWidth() : 0;
		invalidate();
	}

	public boolean isChecked() {
		return nowChoose;
	}
	public void SetOnChangedListener(OnChangedListener l){
		hasChangedListener = true;
		changedListener = l;
	}
	public interface OnChangedListener {
		public void OnChanged(boolean checkstate);
	}

}
