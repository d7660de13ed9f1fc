/*
 * A vertical two-position switch: a knob bitmap is dragged along a rounded track and, on release,
 * snaps to the top (false) or bottom (true) and reports the state to an OnChangeListener. The
 * two-argument constructor creates the paint and registers the view as its own touch listener. It
 * then reads sizes from attributes, replaces the height with four ninths of the screen height and
 * derives juli, the knob's travel. onTouch shifts btnTop by each move's delta and calls change()
 * to clamp and redraw, and on ACTION_UP changeState() settles position and state. onDraw draws the
 * track, two end icons and a knob image chosen from btnTop.
 */
package com.bratator.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bratator.igas.R;

/**
* 滑动按钮
*/
public class SlideSwitch2 extends View implements View.OnTouchListener{
	
	private Paint paint;
	private Bitmap btnBmp;
	private int lastY;
	private int dis;
	private OnChangeListener mListener = null;
	private int downY;//手指按下时的Y坐标
	private boolean switchState = false;
	private static final int RIM_SIZE = 6;

	private int mHeight;
	private int mWidth;// 控件的总宽高
	private int juli;//两开关距离
	private int mbtHeight;
	private int mbtWidth;// 开关按钮宽高
	private Context context = null;

	public SlideSwitch2(Context context) {
		super(context);
	}

	public SlideSwitch2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		initAttrs(attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}
	
	/**
	 * Vertical offset of the knob. change() and changeState() keep it between 0
	 * (top) and juli (bottom).
	 */
	private int btnTop = 0; //开关按钮的上边界
	
	@Override
	protected void onDraw(Canvas canvas) {
		RectF backCircleRect = new RectF();
		// width is half the measured width: with a measured width of 120, width is 60 and backRect
		// spans x 45 to 75 and y 15 to height minus 15, a 30 px track centered in the view whose
		// ends are fully rounded because backRadius is 15.
		int width = this.getMeasuredWidth() / 2;
		int height = this.getMeasuredHeight();
		Rect backRect = new Rect(width / 2 + width / 4, width / 4,
				width / 4 + width, height - width / 4);
		int backRadius = backRect.width() / 2;
		// 背景底框
		paint.setColor(getResources().getColor(R.color.background));
		backCircleRect.set(backRect);
		canvas.drawRoundRect(backCircleRect, backRadius, backRadius, paint);

		// 两端图标
		Bitmap bit1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.down_all);
		Bitmap bit2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.up_logo);
		 bit1 = Bitmap.createScaledBitmap(bit1, width,width, true);
		 bit2 = Bitmap.createScaledBitmap(bit2, width,width, true);
		 canvas.drawBitmap(bit1, width /2, width/4, paint);
		 canvas.drawBitmap(bit2, width /2, juli+width*3/4, paint);

		 
		 
		 // 按钮带滑动到不同的位置显示不同背景
		 if (btnTop == 0) {
		 btnBmp = BitmapFactory.decodeResource(getResources(),
		 R.drawable.not_press_all_60px);
		 }else if(btnTop == juli){
		 btnBmp = BitmapFactory.decodeResource(getResources(),
		 R.drawable.not_press_corporation_60px);
		 }else if(btnTop >= juli/2){
		 btnBmp = BitmapFactory.decodeResource(getResources(),
		 R.drawable.press_corporation_60px);
		 }else{
		 btnBmp = BitmapFactory.decodeResource(getResources(),
		 R.drawable.press_all_60px);
		 }
		 
		 canvas.drawBitmap(btnBmp, 0, btnTop, paint);
		
	}
	
	
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnTouchListener(this);

	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void setheight(){
        //获取屏幕信息  
		WindowManager wm
        = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); 
		int screenHeight = wm.getDefaultDisplay().getHeight();
		// With a screen height of 1920 px, mHeight becomes 1920*4/9 = 853, replacing any height
		// read from the attributes.
		mHeight = screenHeight*4/9;
	}

	
	
	
	/**
	 * 按钮属性设置
	 */
	public void initAttrs(AttributeSet attrs) {
		
		TypedArray te = getContext().obtainStyledAttributes(attrs,R.styleable.SlideSwitch);
		
		// Without the attribute the knob is the one onDraw shows at the top.
		int btnbgId = te.getResourceId(1, R.drawable.not_press_all_60px);
		btnBmp = BitmapFactory.decodeResource(getResources(), btnbgId);		
		
		mWidth = (int) te.getDimension(2, 0);
		mHeight = (int) te.getDimension(3, 0);
		mbtWidth = (int) te.getDimension(4, 0);
		mbtHeight = (int) te.getDimension(5, 0);
		
		setheight();
		
		if (mWidth == 0) {
			mWidth = btnBmp.getWidth();
		}
		
		System.out.println(""+btnBmp.getWidth()+";;;"+btnBmp.getHeight());
 
		if (mbtWidth == 0) {
			mbtWidth = btnBmp.getWidth();
		}
		if (mbtHeight == 0) {
			mbtHeight = btnBmp.getHeight();
		}
		
		// With mHeight 853 and a 120 px knob, juli is 733, the btnTop value of the bottom
		// position.
		juli = mHeight-mbtHeight;
		
		te.recycle();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:// 手指按下
			// downY keeps the press position for tap detection in changeState, while lastY
			// advances with every move so each move adds only its own delta.
			downY=lastY=(int)event.getY();
			break;

		case MotionEvent.ACTION_MOVE:// 手指移动
			dis=(int)(event.getY()-lastY);
			lastY=(int)event.getY();
			//改变按钮位置，重绘
			btnTop += dis;
			change();
			break;
		case MotionEvent.ACTION_UP:// 手指抬起
			lastY=(int)event.getY();
			changeState();
			break;
		}
		return true;
	}
		
		
	/**
	* 图标按钮状态变换
	*/
		
		
	public void changeState() {
		
		// For an int the condition below holds only when ydis is 0, so only a release at exactly
		// the press position counts as a tap.
		int ydis = lastY - downY;
		
		//判断按钮是被点击后抬起还是滑动后抬起
		if ((ydis > -1 && ydis <= 0) || (ydis < 1 && ydis >= 0)) {
			//若被点击后抬起，则切换状态
			if (switchState) {
				btnTop = 0;
			} else {
				btnTop = juli;
			}
			switchState = switchState ? false : true;
		}
		
		// After a tap btnTop is already 0 or juli and stays there; after a drag with juli 733,
		// btnTop 366 or more snaps down (true) and 365 or less snaps up (false).
		if (btnTop >= juli/2) {
			btnTop = juli;// 设置按钮的位置为最下边
			switchState = true; //改变当前状态信息
		} else if (btnTop < juli/2) {
			btnTop = 0;// 设置按钮的位置为最上边
			switchState = false;//改变当前状态信息
		}
		
		// The listener is called on every release, even when the state did not change.
		if (mListener != null) {
			mListener.onChange(SlideSwitch2.this, switchState);
		}

		invalidate();//重绘制
		dis = 0;
	}
	
	public void change(){
		//判断滑动时按钮的位置，并对位置改变
		if (btnTop > juli) {
			btnTop = juli;
		}
		if (btnTop <0) {
			btnTop = 0;
		}
		invalidate(); //重绘制
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}
	
	
	public interface OnChangeListener {
		public void onChange(SlideSwitch2 slideSwitch, boolean checkState);
	}
	
}
