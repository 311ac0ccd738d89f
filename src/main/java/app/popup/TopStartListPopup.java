package app.popup;

import android.view.Gravity;

import com.prisario.base.activity.BActivity;

/**
 * List popup anchored at the top-left in every layout direction, instead of mirroring for
 * right-to-left layouts as BaseListPopup does.
 */
public abstract class TopStartListPopup<T extends BActivity> extends BaseListPopup<T> {

	public TopStartListPopup(T activity, boolean init) {
		super(activity, init);
	}

	@Override
	protected int getGravity() {
		return Gravity.LEFT | Gravity.TOP;
	}
}
