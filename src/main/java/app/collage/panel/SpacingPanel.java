/*
 * Binds three seek bars to the collage view's padding, spacing and corner radius, and stores each
 * released value in SettingsManager. During a drag, user-driven progress is pushed to the collage
 * view at every step. The view is flagged as adjusting from touch start to touch stop. Saved
 * values are restored into the bars when the views are built. refresh shows or hides the two
 * control groups from properties of the current template.
 */
package app.collage.panel;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import app.res.R;
import base.BasePanel;
import collage.layout.CollageLayoutAdjuster;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import helper.SettingsManager;
import listener.SeekBarListener;

/**
 * 间距调整面板，拖动 seekbar 调整拼图的边距、间距和圆角
 */
public class SpacingPanel extends BasePanel {
	private CollageActivity activity;
	private CollageView collageView;
	private CustomSeekBar spaceBar;
	private CustomSeekBar paddingBar;
	private CustomSeekBar radiusBar;
	private TextView spaceValue;
	private TextView paddingValue;
	private TextView radiusValue;
	private Group shapeGroup;
	private Group spacingGroup;

	public SpacingPanel(CollageActivity activity, CollageView collageView) {
		super(activity);
		this.activity = activity;
		this.collageView = collageView;
		initViews();
		refresh();
	}

	private void initViews() {
		rootView = activity.getLayoutInflater().inflate(R.layout.app_collage_spacing_panel, null);
		shapeGroup = rootView.findViewById(R.id.shape_group);
		spacingGroup = rootView.findViewById(R.id.spacing_group);
		paddingBar = rootView.findViewById(R.id.padding_bar);
		spaceBar = rootView.findViewById(R.id.space_bar);
		radiusBar = rootView.findViewById(R.id.radius_bar);
		paddingValue = rootView.findViewById(R.id.padding_value);
		spaceValue = rootView.findViewById(R.id.space_value);
		radiusValue = rootView.findViewById(R.id.radius_value);

		// The three listeners follow one pattern. The label follows every progress change, but the
		// collage view is changed only when fromUser is true, so non-user changes such as
		// restoring a saved value touch only the label.
		paddingBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				paddingValue.setText(String.valueOf(progress));
				if (fromUser) {
					collageView.setPadding(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// setAdjusting(true) brackets the drag and is cleared on release, before the value
				// is saved.
				collageView.setAdjusting(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				collageView.setAdjusting(false);
				// Only the value at release is stored, not each intermediate step of the drag.
				SettingsManager.getInstance().setPadding(seekBar.getProgress());
			}
		});
		// Restores the last saved padding. It is applied after the listener is attached, so any
		// resulting change callback fills the value label.
		paddingBar.setProgress(SettingsManager.getInstance().getPadding());

		spaceBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				spaceValue.setText(String.valueOf(progress));
				if (fromUser) {
					collageView.setSpace(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				collageView.setAdjusting(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				collageView.setAdjusting(false);
				SettingsManager.getInstance().setSpace(seekBar.getProgress());
			}
		});
		// Same restore order as padding, for the spacing bar.
		spaceBar.setProgress(SettingsManager.getInstance().getSpace());

		radiusBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				radiusValue.setText(String.valueOf(progress));
				if (fromUser) {
					collageView.setRadius(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				collageView.setAdjusting(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				collageView.setAdjusting(false);
				SettingsManager.getInstance().setRadius(seekBar.getProgress());
			}
		});
		// Same restore order as padding, for the radius bar.
		radiusBar.setProgress(SettingsManager.getInstance().getRadius());
	}

	@Override
	public void refresh() {
		// The shape group shows only when CollageLayoutAdjuster finds a chain in the template, and
		// the spacing group only when it finds a free layout. Running this from the constructor
		// and on each refresh keeps the groups in step with template changes.
		shapeGroup.setVisibility(CollageLayoutAdjuster.hasChain(collageView.getTemplate()) ? View.VISIBLE : View.GONE);
		spacingGroup.setVisibility(CollageLayoutAdjuster.hasFreeLayout(collageView.getTemplate()) ? View.VISIBLE : View.GONE);
	}
}
