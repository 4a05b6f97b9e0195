/*
 * Switches a pager tab title between its normal and selected colours at a set scroll threshold,
 * without blending between them; the selection callbacks do nothing.
 */
package unnamed;

import android.content.Context;

public class ScrollColorTextView extends PagerTitleTextView {
	public float changePercent = 0.5f;

	public ScrollColorTextView(Context context) {
		super(context);
	}
	
	public float getChangePercent() {
		return changePercent;
	}

	public void setChangePercent(float changePercent) {
		this.changePercent = changePercent;
	}

	@Override
	public void onEnter(int index, int nextIndex, float percent, boolean isRealOffset) {
		// With the default 0.5, a title entering at percent 0.6 turns to the selected colour, and
		// one leaving at 0.6 turns to the normal colour.
		if (percent >= changePercent) {
			this.setTextColor(selectedColor);
		}else{
			this.setTextColor(normalColor);
		}
	}

	@Override
	public void onLeave(int index, int nextIndex, float percent,boolean isRealOffset) {
		if (percent >= changePercent) {
			this.setTextColor(normalColor);
		}else{
			this.setTextColor(selectedColor);
		}
	}

	@Override
	public void onSelected(int index, int nextIndex) {
		
	}

	@Override
	public void onDeselected(int index, int nextIndex) {
		
	}

}
