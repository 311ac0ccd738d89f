/*
 * Draws the chosen frame drawable over the whole view, with its bounds sized in the frame's own
 * units, and shrinks the canvas back to the view. setFrame stores the frame, redraws the view and
 * posts a FrameChangedEvent on the default EventBus.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;

import app.template.FrameChangedEvent;

import frame.FrameDrawer;

import org.greenrobot.eventbus.EventBus;

public class FreestyleFrameView extends View {

	private FrameBean.Frame frame;

	public FreestyleFrameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FreestyleFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FrameBean.Frame getFrame() {
		return frame;
	}

	protected void onDraw(Canvas canvas) {
		if (this.frame != null) {
			Drawable drawable = FrameDrawer.getDrawable(getContext(), this.frame);
			int[] originSize = FrameDrawer.getSize(getContext(), this.frame);
			// The fitting side matches the source exactly: a 1000x500 view with an 800x800 frame
			// gives scale 800/500 = 1.6, bounds of 1600x800, and a canvas scale of 1/1.6 that
			// draws it at 1000x500.
			float viewRatio = ((float) getWidth()) / ((float) getHeight());
			float originRatio = ((float) originSize[0]) / ((float) originSize[1]);
			float scale;
			if (viewRatio > originRatio) {
				scale = ((float) originSize[1]) / ((float) getHeight());
			} else {
				scale = ((float) originSize[0]) / ((float) getWidth());
			}
			// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
			drawable.setBounds(0, 0, (int) ((((float) getWidth()) * scale) + 0.5f), (int) ((((float) getHeight()) * scale) + 0.5f));
			canvas.save();
			float inverseScale = 1.0f / scale;
			canvas.scale(inverseScale, inverseScale);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	public void setFrame(FrameBean.Frame mFrame) {
		frame = mFrame;
		invalidate();
		EventBus.getDefault().post(new FrameChangedEvent());
	}

}
