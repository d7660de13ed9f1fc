/*
 * Draws the 26 capital letters in equal slots down the view and maps a touch's height to one of
 * them. While a finger is down, the letter under it goes to the text view given by setTextView and
 * to the listener, once per change; lifting or cancelling hides that text view. setTextView must
 * be called before the first touch, since the text view is used without a check.
 */
package cn.bratator.changcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** The A-Z bar beside the city list: the letter under the finger shows in the middle and is told to the listener. */
public class MyLetterSortView extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint paint = new Paint();
	private TextView textView;
	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the letter last reported, or -1 with no finger down; it keeps moves within one slot
	 * from calling the listener again.
	 */
	private int touched = -1;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MyLetterSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Slot height. Each baseline sits half a slot plus half the text size below the slot top,
		// e.g. a height of 520 gives 20 px slots, and with 22 px text the A's baseline lands at
		// 21.
		float h = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Y is scaled to a slot and clamped to 0..25, so dragging above or below the bar still
		// picks A or Z; e.g. y 130 of 520 gives 6, which is G.
		int i = Math.max(0, Math.min(LETTERS.length() - 1, (int) (event.getY() / getHeight() * LETTERS.length())));
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touched = -1;
			textView.setVisibility(INVISIBLE);
		} else if (i != touched) {
			touched = i;
			String letter = LETTERS.substring(i, i + 1);
			textView.setText(letter);
			textView.setVisibility(VISIBLE);
			if (listener != null) {
				listener.onTouchingLetterChanged(letter);
			}
		}
		// Consumes every event so that the moves and the final up keep arriving here.
		return true;
	}
}
