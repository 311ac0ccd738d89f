/*
 * Dialog fragment where the user types a crop aspect ratio as a width and a height number.
 * newInstance puts the starting RatioEntity into the arguments bundle, and onCreateView reads it
 * back to fill both fields and opens the keyboard after 300 ms. OK parses both values and, if each
 * lies from 0.5 to 2, hands them to the RatioListener and dismisses; otherwise a warning appears
 * and the dialog stays open. Dismissing always hides the keyboard first.
 */
package app.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.RatioEntity;

import common.ShapeDrawables;

import app.res.IdRes;
import app.resources.LayoutRes;

import app.util2.DensityUtils;
import util.KeyboardUtils;

public class CropRatioDialog extends BaseDialogFragment<BaseActivity> implements View.OnClickListener {

    private AppCompatEditText widthEdit;
    private AppCompatEditText heightEdit;
    private AppCompatTextView warningText;
    private RatioListener listener;
    private RatioEntity ratio;

    public static CropRatioDialog newInstance(RatioEntity ratioEntity) {
        Bundle bundle = new Bundle();
        // The key must match the one onCreateView reads back.
        bundle.putParcelable("key_ratio_entity", ratioEntity);
        CropRatioDialog cropRatioDialog = new CropRatioDialog();
        cropRatioDialog.setArguments(bundle);
        return cropRatioDialog;
    }

    public void setListener(RatioListener listener) {
        this.listener = listener;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ShapeDrawables.createRounded(Color.WHITE, DensityUtils.dp(activity, 14.0F));
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard through the width field before the dialog goes away, so it does not
        // stay open over the screen.
        KeyboardUtils.hide(widthEdit, activity);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btnCancel) {
            dismiss();
        } else if (id == IdRes.btnOk) {
            // If a field fails to parse, its value stays 0, which is below 0.5 and is rejected;
            // for example "1.5" and "" give width 1.5 and height 0, so the warning shows.
            float cropWidth = 0f;
            float cropHeight = 0f;
            try {
                cropWidth = Float.parseFloat(widthEdit.getText().toString());
                cropHeight = Float.parseFloat(heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (isValidRatio(cropWidth, cropHeight)) {
                // Precondition: setListener must have been called before OK is tapped.
                listener.onRatioSelected(cropWidth, cropHeight);
                dismiss();
            }
        } else if (id == IdRes.editWidth) {
            // Tapping a field moves the cursor to the end of its text and reopens the keyboard.
            widthEdit.setSelection(widthEdit.getText().length());
            KeyboardUtils.show(widthEdit, activity);
        } else if (id == IdRes.editHeight) {
            heightEdit.setSelection(heightEdit.getText().length());
            KeyboardUtils.show(heightEdit, activity);
        }
    }

    /**
     * Both bounds are inclusive: 0.5 and 2 pass, 2.01 or 0.49 fail; the warning is shown on
     * failure and is not hidden again here.
     */
    private boolean isValidRatio(float width, float height) {
        if (width > 2 || width < 0.5f || height > 2 || height < 0.5f) {
            warningText.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments, ratio stays null, and the setText calls below need a ratio.
            ratio = getArguments().getParcelable("key_ratio_entity");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialogCropRatio, null);
        view.findViewById(IdRes.btnCancel).setOnClickListener(this);
        view.findViewById(IdRes.btnOk).setOnClickListener(this);
        widthEdit = view.findViewById(IdRes.editWidth);
        heightEdit = view.findViewById(IdRes.editHeight);
        widthEdit.setOnClickListener(this);
        heightEdit.setOnClickListener(this);
        warningText = view.findViewById(IdRes.tvRatioTip);
        widthEdit.setText(String.valueOf(ratio.getWidth()));
        heightEdit.setText(String.valueOf(ratio.getHeight()));
        warningText.setVisibility(View.GONE);
        // The 300 ms delay gives the dialog time to appear before the width field takes focus and
        // the keyboard opens.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                widthEdit.setSelection(widthEdit.getText().length());
                KeyboardUtils.show(widthEdit, activity);
            }
        }, 300);
        return view;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        super.applyLayoutParams(lp);
        // A negative y offset lifts the window 32dp above its vertically centered position.
        lp.y = -DensityUtils.dp(activity, 32.0F);
    }

    public interface RatioListener {
        void onRatioSelected(float ratioWidth, float ratioHeight);
    }
}
