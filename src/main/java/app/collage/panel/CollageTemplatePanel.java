/*
 * Lets the user pick a collage template from a two-row horizontal grid and applies the choice to
 * the collage view. refresh calls loadData when the activity's photo count differs from the count
 * last used. requestData returns the templates for that count, and onDataReady stores them,
 * rebinds and scrolls to the active one. Tapping a cell sets the template on the collage view. A
 * payload range update then recolors every row's tint without reloading images.
 */
package app.collage.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.R;
import base.BasePanel;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import app.ui.SpacingDecoration;
import loader.ImageLoader;
import app.resource.ResourcePaths;
import app.util2.DensityUtils;

import java.util.List;

/**
 * 拼图模板选择面板，用于在拼图编辑界面选择模板
 */
public class CollageTemplatePanel extends BasePanel {
	private CollageActivity activity;
	private CollageView collageView;
	private RecyclerView recyclerView;
	private TemplateAdapter adapter;
	/**
	 * Null until onDataReady first stores a list; getItemCount treats null as zero items.
	 */
	private List<Template> templates;
	/**
	 * Photo count the current list was requested for. It starts at 0, so the constructor's refresh
	 * requests data whenever the activity reports a count other than 0.
	 */
	private int templateType;

	public CollageTemplatePanel(CollageActivity activity, CollageView collageView) {
		super(activity);
		this.activity = activity;
		this.collageView = collageView;
		initViews();
		refresh();
	}

	private void initViews() {
		rootView = activity.getLayoutInflater().inflate(R.layout.app_collage_template_panel, null);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		// Two spans laid out horizontally, so items fill column by column: positions 0 and 1 share
		// the first column, 2 and 3 the second.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(gridLayoutManager);
		int spacing = DensityUtils.dpToPx(activity, 8f);
		recyclerView.addItemDecoration(new SpacingDecoration(spacing));
		adapter = new TemplateAdapter();
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected Object requestData(Object argument) {
		// templateType holds the photo count, so this returns the template set for that number of
		// photos.
		return TemplateHelper.get().getTemplates(templateType);
	}

	@Override
	protected void onDataReady(Object argument, Object data) {
		templates = (List<Template>) data;
		adapter.notifyDataSetChanged();
		// Brings the collage view's current template into view; indexOf matches it using the
		// template's equals.
		recyclerView.scrollToPosition(templates.indexOf(collageView.getTemplate()));
	}

	class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

		@Override
		public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TemplateHolder(LayoutInflater.from(activity).inflate(R.layout.app_template_item, parent, false));
		}

		@Override
		public void onBindViewHolder(TemplateHolder holder, int position) {
			holder.bindTemplate(position);
		}

		/**
		 * With the "check" payload from notifyItemsChanged, only the selection tint is redone. An
		 * empty payload list goes through the full bind, which reloads both images.
		 */
		@Override
		public void onBindViewHolder(TemplateHolder holder, int position, List<Object> payloads) {
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				// Partial update: only the selection state is refreshed
				holder.updateSelection();
			}
		}

		/**
		 * Marks every row as a selection-only change so bound rows skip the image loads.
		 */
		private void notifyItemsChanged() {
			notifyItemRangeChanged(0, getItemCount(), "check");
		}

		@Override
		public int getItemCount() {
			return templates == null ? 0 : templates.size();
		}
	}

	class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView thumbView;
		private ImageView shapeView;
		private Template template;

		public TemplateHolder(View itemView) {
			super(itemView);
			thumbView = itemView.findViewById(R.id.temp_thumb_view);
			shapeView = itemView.findViewById(R.id.temp_shape_view);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// After the new template is set, all rows are rebound because the previously
			// highlighted row must lose its tint as well.
			collageView.setTemplate(template);
			adapter.notifyItemsChanged();
		}

		/**
		 * The template field is reassigned on each bind because holders are recycled, and both
		 * onClick and updateSelection read it.
		 */
		public void bindTemplate(int position) {
			template = templates.get(position);
			ImageLoader.loadImage(activity, ResourcePaths.ROOT_PATH.concat(template.getThumbPath()), thumbView);
			// A template without a shape path hides the overlay, so a recycled holder does not
			// keep showing a previous template's shape.
			if (template.getShapePath() != null) {
				shapeView.setVisibility(View.VISIBLE);
				ImageLoader.loadImageWithPlaceholder(activity, ResourcePaths.ROOT_PATH.concat(template.getShapePath()), 0, shapeView);
			} else {
				shapeView.setVisibility(View.GONE);
			}
			updateSelection();
		}

		public void updateSelection() {
			// The thumbnail matching the collage view's template is tinted with the main blue
			// color; all others are tinted white.
			if (template.equals(collageView.getTemplate())) {
				thumbView.setColorFilter(activity.getResources().getColor(R.color.blue_main));
			} else {
				thumbView.setColorFilter(Color.WHITE);
			}
		}
	}

	/**
	 * Reloads only if the photo count changed since the last request. Otherwise it rebinds all
	 * rows so the tint follows the collage view's current template, then scrolls to that template.
	 */
	@Override
	public void refresh() {
		if (templateType != activity.getPhotoCount()) {
			templateType = activity.getPhotoCount();
			loadData();
		} else {
			adapter.notifyDataSetChanged();
			recyclerView.scrollToPosition(templates.indexOf(collageView.getTemplate()));
		}
	}
}
