/*
 * ScrollView that never intercepts its children's touches, so a nested child such as a map keeps
 * each gesture, while DOWN and CANCEL still reach its own scroll handling.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class WrapMapScrollView extends ScrollView {

	public WrapMapScrollView(Context context) {
		super(context);
	}
	
	public WrapMapScrollView(Context context, AttributeSet attrs){				
			super(context, attrs);				
	}
	
	public WrapMapScrollView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);			
	}
		
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN and CANCEL are fed into ScrollView's own touch handling to reset its drag state,
		// yet false is returned for every action.
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				super.onTouchEvent(ev);
				break;
				
			case MotionEvent.ACTION_MOVE:
				return false;
			
			case MotionEvent.ACTION_CANCEL:
				super.onTouchEvent(ev);
				break;
				
			case MotionEvent.ACTION_UP:
				//not super
				return false;
		}
		return false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev){
		// Returning true keeps the rest of a gesture that reached this view directly.
		super.onTouchEvent(ev);
        return true;
	}
	
}
