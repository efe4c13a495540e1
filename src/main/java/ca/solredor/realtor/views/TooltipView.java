/*
 * Shows a dismissible tooltip bubble on a full-size overlay layer. Each constructor inflates one
 * layout holding the bubble, its text, a close button and eight arrow images, then wires clicks on
 * the bubble or close button to hide the view and notify the listener. showTooltip reads the
 * anchor's on-screen rectangle, shows the arrow for the requested side and moves the bubble by
 * translation. The bubble must already be laid out, because its width and height feed the offsets
 * and read 0 before layout. Touches outside the bubble are consumed and dismiss it.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;

public class TooltipView extends RelativeLayout {

	/**
	 * Names where the arrow sits on the bubble, and the arrow points at the anchor: BOTTOM_* puts
	 * the bubble above the anchor, TOP_* below it, LEFT to its right and RIGHT to its left.
	 */
	public enum TOOLTIP_ARROW { TOP_LEFT, TOP_RIGHT, TOP_MIDDLE, 
		BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_MIDDLE, LEFT, RIGHT }
	
	private RelativeLayout mTooltip;
	private RelativeLayout mTooltipOverlay;
	private CREAResourceTextView mText;
	private ImageView mCloseButton;
	private ImageView mArrowTopLeft, mArrowTopRight, mArrowBottomLeft, mArrowBottomRight,
		mArrowTopCenter, mArrowBottomCenter, mArrowLeft, mArrowRight;
	
	private TooltipListener mListener;
	
	/**
	 * Set by the first showTooltip and never cleared in this class, so later calls on the same
	 * instance do nothing.
	 */
	private boolean mDrawn;
	
	public interface TooltipListener {
		public void onTooltipDismiss();
	}
	
	/**
	 * Gap in pixels between the anchor edge and the bubble; the field initializer runs after
	 * super() and before initView in every constructor, so getContext() is already usable.
	 */
	private int POSITION_MARGIN = getContext().getResources().getDimensionPixelSize(R.dimen.tooltip_margin);
	
	public TooltipView(Context context) {
		
		super(context);
		
		initView();
		
		initListeners();
		
	}
	
	public TooltipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
		
		initListeners();
		
	}
	
	public TooltipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
		
		initListeners();
	}
	
	public void setTooltipListener(TooltipListener listener) {
		mListener = listener;
	}

	/**
	 * Passing this as parent with attachToRoot false turns the layout root's width and height
	 * attributes into RelativeLayout params before addView attaches it.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View overlay = inflater.inflate(R.layout.view_tooltip, this, false);
		mArrowTopLeft = (ImageView) overlay.findViewById(R.id.tooltip_arrow_top_left);
		mArrowTopRight = (ImageView) overlay.findViewById(R.id.tooltip_arrow_top_right);
		mArrowBottomLeft = (ImageView) overlay.findViewById(R.id.tooltip_arrow_bottom_left);
		mArrowBottomRight = (ImageView) overlay.findViewById(R.id.tooltip_arrow_bottom_right);
		mArrowLeft = (ImageView) overlay.findViewById(R.id.tooltip_arrow_left);
		mArrowRight = (ImageView) overlay.findViewById(R.id.tooltip_arrow_right);
		mArrowTopCenter = (ImageView) overlay.findViewById(R.id.tooltip_arrow_center_top);
		mArrowBottomCenter = (ImageView) overlay.findViewById(R.id.tooltip_arrow_center_bottom);
		mTooltipOverlay = (RelativeLayout) overlay.findViewById(R.id.tooltip_overlay);
		mTooltip = (RelativeLayout) overlay.findViewById(R.id.tooltip);
		mText = (CREAResourceTextView) overlay.findViewById(R.id.tooltip_text);
		mCloseButton = (ImageView) overlay.findViewById(R.id.tooltip_close);
				
		addView(overlay);
	}
	
	private void initListeners() {
		OnClickListener dismissListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDismiss();
			}
		};
		
		mTooltip.setOnClickListener(dismissListener);
		mCloseButton.setOnClickListener(dismissListener);
		
		// Consuming every overlay touch keeps touches from reaching views behind the tooltip.
		mTooltipOverlay.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	private void onDismiss() {
		setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onTooltipDismiss();
		}
	}
	
	/**
	 * A non-empty resourceName takes precedence; a null or empty one falls back to the string
	 * resource id.
	 */
	public void setTooltipMessage(int stringId, String resourceName) {
		if (resourceName != null && !resourceName.isEmpty()) {
			mText.setResourceId(resourceName);
		} else {
			mText.setText(stringId);
		}
	}
	
	public void showTooltip(View v, TOOLTIP_ARROW o) {
		showTooltip(v, 0, 0, o);
	}
	
	/**
	 * Each offset pushes the bubble further from the anchor: relativeYOffset applies only to the
	 * TOP_* and BOTTOM_* cases, relativeXOffset only to LEFT and RIGHT.
	 */
	public void showTooltip(View v, int relativeYOffset, int relativeXOffset,TOOLTIP_ARROW o) {
		if (!mDrawn) {
			/* anchor view screen position */
			int[] point = new int[2]; // x, y
			Rect rect = new Rect();
			// The rectangle covers only the visible part of the anchor, so a clipped anchor yields
			// its visible left and top edges.
			v.getGlobalVisibleRect(rect);
			point[0] = rect.left;
			point[1] = rect.top;
			
			/* shift accounting status bar height */
			point[1] -= CREAUtils.getStatusBarHeight(getContext());
			
			/* shift accounting anchor view and tooltip size */
			int x = 0, y = 0;
			// Example for BOTTOM_MIDDLE with the anchor at x=100, width 40, and a bubble 200 wide:
			// x = 100 - (200 - 40) / 2 = 20, so the bubble spans 20..220 and is centred on the
			// anchor's centre at 120; y is the anchor top minus the margin, the bubble height and
			// the offset.
			switch (o) {
			case BOTTOM_LEFT:
				x = point[0];
				y = point[1] - POSITION_MARGIN - mTooltip.getHeight() - relativeYOffset;
				mArrowBottomLeft.setVisibility(View.VISIBLE);
				break;
			case BOTTOM_RIGHT:
				x = point[0] - mTooltip.getWidth() + v.getWidth();
				y = point[1] - POSITION_MARGIN - mTooltip.getHeight() - relativeYOffset;
				mArrowBottomRight.setVisibility(View.VISIBLE);
				break;
			case BOTTOM_MIDDLE:
				x = point[0] - (mTooltip.getWidth() - v.getWidth()) / 2;
				y = point[1] - POSITION_MARGIN - mTooltip.getHeight() - relativeYOffset;
				mArrowBottomCenter.setVisibility(View.VISIBLE);
				break;
			case LEFT:
				x = point[0] + v.getWidth() + POSITION_MARGIN + relativeXOffset;
				// The bubble is placed so the anchor's vertical centre sits a third of the way
				// down it; with the anchor top at 300, height 60, and a bubble 90 high, y = 300 +
				// 30 - 30 = 300.
				y = point[1] + ((v.getHeight() / 2) - (mTooltip.getHeight() / 3));
				mArrowLeft.setVisibility(View.VISIBLE);
				break;
			case RIGHT:
				x = point[0] - POSITION_MARGIN - mTooltip.getWidth() - relativeXOffset;
				y = point[1] + ((v.getHeight() / 2) - (mTooltip.getHeight() / 3));
				mArrowRight.setVisibility(View.VISIBLE);
				break;
			case TOP_LEFT:
				x = point[0];
				y = point[1] + v.getHeight() + POSITION_MARGIN + relativeYOffset;
				mArrowTopLeft.setVisibility(View.VISIBLE);
				break;
			case TOP_RIGHT:
				x = point[0] - mTooltip.getWidth() + v.getWidth();
				y = point[1] + v.getHeight() + POSITION_MARGIN + relativeYOffset;
				mArrowTopRight.setVisibility(View.VISIBLE);
				break;
			case TOP_MIDDLE:
				x = point[0] - (mTooltip.getWidth() - v.getWidth()) / 2;
				y = point[1] + v.getHeight() + POSITION_MARGIN + relativeYOffset;
				mArrowTopCenter.setVisibility(View.VISIBLE);
				break;
			default: break;
			}
			
			/* only tablets use the horizontal offset */
			if (!CREAUtils.isTablet(getContext())) {
				// On non-tablets the computed x is discarded, so the bubble keeps its laid-out
				// horizontal position and only y moves it, which also cancels the sideways
				// placement of LEFT and RIGHT.
				x = 0;
			}

			// Translation is added to the bubble's layout position, so these screen-derived values
			// line up with the anchor when that position is the overlay's top-left just below the
			// status bar, which is what the earlier subtraction assumes.
			mTooltip.setTranslationX(x);
			mTooltip.setTranslationY(y);
			
			mDrawn = true;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Allow the tooltip to be dismissed by touching outside the bounds of the tooltip view
		Rect tooltipRect = new Rect();
		mTooltip.getGlobalVisibleRect(tooltipRect);
		// Every event outside the bubble is consumed so nothing underneath receives it; only the
		// first one while visible dismisses, because dismissal sets GONE.
		if (!tooltipRect.contains((int)event.getRawX(), (int)event.getRawY())) {
			if (getVisibility() == View.VISIBLE) {
				onDismiss();
			}
			return true;
		}
		
		// Touches inside the bubble go through normal dispatch, so the bubble and close-button
		// click listeners fire.
		return super.dispatchTouchEvent(event);
	}
}
