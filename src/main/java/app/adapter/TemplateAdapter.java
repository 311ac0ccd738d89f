/*
 * Shows templates in a RecyclerView grouped by their amount, with a numbered header row before
 * each amount group from 1 to 18 and template rows between the headers. Positions are not stored:
 * firstPositionOfAmount, groupOf and isHeaderPosition work out headers and template indexes from
 * the template list on each call. Tapping a template hands it to the hosting ShopActivity.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.view.collage.template.Template;

import java.util.List;

import loader.ImageLoader;
import app.helper.TemplateConstants;
import app.res.IdRes;
import app.resources.LayoutRes;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private List<Template> templates;

    class IndexHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public IndexHolder(View view) {
            super(view);
            this.label = view.findViewById(IdRes.template_amount);
        }

        public void bind(int position) {
            // The header label is the amount number of the group this position falls in.
            this.label.setText(String.valueOf(TemplateAdapter.this.groupOf(position)));
        }
    }

    class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Template template;
        private ImageView shapeImage;
        private ImageView thumb;

        public TemplateHolder(View view) {
            super(view);
            this.thumb = view.findViewById(IdRes.template_thumb);
            this.shapeImage = view.findViewById(IdRes.template_shape);
            // Every thumbnail is tinted light gray.
            this.thumb.setColorFilter(Color.LTGRAY);
            view.setOnClickListener(this);
        }

        /**
         * Casts the activity to ShopActivity, so the adapter must be created with one.
         */
        @Override
        public void onClick(View view) {
            ((ShopActivity) TemplateAdapter.this.activity).selectTemplate(this.template);
        }

        public void bind(int position) {
            this.template = TemplateAdapter.this.getTemplateAt(position);
            ImageLoader.load(TemplateAdapter.this.activity, TemplateConstants.PATH_PREFIX.concat(this.template.getThumbPath()), this.thumb);
            // Templates without a shape path hide the shape view, so a recycled row does not keep
            // an earlier shape.
            if (this.template.getShapePath() != null) {
                this.shapeImage.setVisibility(View.VISIBLE);
                ImageLoader.loadShape(TemplateAdapter.this.activity, TemplateConstants.PATH_PREFIX.concat(this.template.getShapePath()), 0, this.shapeImage);
                return;
            }
            this.shapeImage.setVisibility(View.GONE);
        }
    }

    public TemplateAdapter(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
    }

    // One header row for each amount from 1 to 18 besides the templates
    private int getTemplateCount() {
        // While the list is null the count is 0, so no position method that reads the list is
        // reached through binding.
        if (this.templates == null) {
            return 0;
        }
        return this.templates.size() + 18;
    }

    private Template getTemplateAt(int position) {
        // Subtracts one header per amount up to this position's group; this requires the list
        // ordered by ascending amount. E.g. amounts [1,1,2]: position 4 is in group 2, so the
        // index is 4-2=2.
        return this.templates.get(position - groupOf(position));
    }

    @Override
    public int getItemCount() {
        return getTemplateCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((TemplateHolder) holder).bind(position);
        } else {
            ((IndexHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new TemplateHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.layout_template_item, viewGroup, false));
        }
        return new IndexHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.layout_template_index, viewGroup, false));
    }

    public int firstPositionOfAmount(int amount) {
        // Adds the headers for amounts below this one to every template with a smaller amount; for
        // amounts [1,1,2], amount 1 starts at 0, amount 2 at 3 and amount 3 at 5.
        int position = amount - 1;
        for (Template template : this.templates) {
            if (template.getAmount() < amount) {
                position++;
            }
        }
        return position;
    }

    public int groupOf(int position) {
        int amount = 1;
        int candidate = 1;
        // Takes the largest amount from 1 to 18 whose first position is at or before this
        // position, defaulting to 1; each step rescans the whole list.
        while (candidate <= 18 && position >= firstPositionOfAmount(candidate)) {
            amount = candidate;
            candidate++;
        }
        return amount;
    }

    public boolean isHeaderPosition(int position) {
        // With amounts [1,1,2] there are 21 rows; positions 0, 3 and 5 to 20 are headers, each
        // empty group from 3 to 18 taking a single row.
        return position == firstPositionOfAmount(groupOf(position));
    }

    public void setTemplates(List<Template> list) {
        this.templates = list;
        // A full refresh is needed because every position mapping depends on the list.
        notifyDataSetChanged();
    }
}
