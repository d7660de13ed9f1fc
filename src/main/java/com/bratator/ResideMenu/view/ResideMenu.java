package com.bratator.ResideMenu.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Side menu that holds the activity's content. An open menu shows beside the content, which is
 * scaled by the scale value; a tap on the content or a swipe back closes it. Every other touch goes
 * on to the views underneath.
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private final LinearLayout[] menus = new LinearLayout[2];
	private final LinearLayout leftItems;
	private final ScrollView[] menuViews = new ScrollView[2];
	private final boolean[] disabled = new boolean[2];
	private View content;
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private int opened = -1;
	private float downX, downY;
	/** the current gesture is the menu's own: a swipe, or a touch on the content of an open menu */
	private boolean swiping, onOpenContent;
	private final int slop;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	public ResideMenu(Activity activity, String appid) {
		super(activity);
		slop = ViewConfiguration.get(activity).getScaledTouchSlop();
		for (int i = 0; i < 2; i++) {
			menus[i] = new LinearLayout(activity);
			menus[i].setOrientation(LinearLayout.VERTICAL);
			menuViews[i] = new ScrollView(activity);
			menuViews[i].addView(menus[i]);
			menuViews[i].setVisibility(GONE);
			addView(menuViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		leftItems = new LinearLayout(activity);
		leftItems.setOrientation(LinearLayout.VERTICAL);
		menus[DIRECTION_LEFT].addView(leftItems);
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** moves the activity's content into this menu, which takes its place in the window */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(content);
		decor.addView(this, 0);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setDirectionDisable(int direction) {
		disabled[direction] = true;
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		(direction == DIRECTION_LEFT ? leftItems : menus[direction]).addView(item);
	}

	/** the buttons go between the header and the items */
	public void addMenuMiddle(ResideMenuMiddle middle) {
		menus[DIRECTION_LEFT].addView(middle, menus[DIRECTION_LEFT].indexOfChild(leftItems));
	}

	public void addMenuInfo(ResideMenuInfo info) {
		menus[DIRECTION_LEFT].addView(info, 0);
	}

	public void openMenu(int direction) {
		opened = direction;
		menuViews[direction].setVisibility(VISIBLE);
		// the content shrinks towards the far side, leaving the menu's side free
		content.setPivotX(direction == DIRECTION_LEFT ? getWidth() * 1.5f : getWidth() * -0.5f);
		content.setPivotY(getHeight() / 2f);
		content.setScaleX(scaleValue);
		content.setScaleY(scaleValue);
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	public void closeMenu() {
		if (opened >= 0) {
			menuViews[opened].setVisibility(GONE);
		}
		opened = -1;
		content.setScaleX(1);
		content.setScaleY(1);
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	private boolean onContent(MotionEvent ev) {
		float left = content.getX() + content.getPivotX() * (1 - content.getScaleX());
		return ev.getX() >= left && ev.getX() <= left + content.getWidth() * content.getScaleX();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// an open menu keeps every touch on the content for itself
			onOpenContent = opened >= 0 && onContent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!onOpenContent && !swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// a swipe to the right opens the left menu, one to the left the right menu
				int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
				if (opened >= 0 ? direction != opened : !disabled[direction]) {
					swiping = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					if (opened >= 0) {
						closeMenu();
					} else {
						openMenu(direction);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// a tap on the content, or a swipe on it back towards the menu, closes the menu
			if (onOpenContent && (Math.abs(dx) <= slop || dx < 0 == (opened == DIRECTION_LEFT))) {
				closeMenu();
			}
			break;
		}
		return onOpenContent || swiping || super.dispatchTouchEvent(ev);
	}
}
