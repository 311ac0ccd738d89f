/*
 * Dialog fragment for typing an exact integer crop width and height. The constructor copies the
 * image size and current crop size from a CropView once. When the crop view has a nonzero crop
 * ratio, typing in one field rewrites the other to keep that ratio, and two flags stop the rewrite
 * from bouncing back. OK checks each value against the crop view's minimum crop size and the image
 * size, shows a toast with the allowed range and stays open on failure, or else reports the size
 * and dismisses.
 */
package app.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.photoeditor.base.BaseActivity;
import com.lfj.crop.CropView;

import common.FloatUtils;
import common.ShapeDrawables;

import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.util2.DensityUtils;
import util.KeyboardUtils;
import util.ToastUtils;

public class CropSizeDialog extends BaseDialogFragment<BaseActivity> implements View.OnClickListener {
    private int imageWidth;
    private int imageHeight;
    private int cropWidth;
    private int cropHeight;
    private AppCompatEditText widthEdit;
    private AppCompatEditText heightEdit;
    private SizeListener sizeListener;
    private CropView cropView;
    // Set while one field updates the other, so the change is not echoed back.
    private boolean ignoreHeightChange, ignoreWidthChange;

    /** Used when the system recreates the dialog; without its crop view it closes (onCreateView). */
    public CropSizeDialog() {
    }

    /**
     * Sizes are read only here, so later changes to the crop view do not reach an open dialog.
     */
    public CropSizeDialog(CropView mCropView) {
        this.cropView = mCropView;
        imageWidth = mCropView.getImageWidth();
        imageHeight = mCropView.getImageHeight();
        cropWidth = mCropView.getCropWidth();
        cropHeight = mCropView.getCropHeight();
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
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
        KeyboardUtils.hide(widthEdit, activity);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.editWidth) {
            widthEdit.setSelection(widthEdit.getText().length());
            KeyboardUtils.show(widthEdit, activity);
        } else if (id == IdRes.editHeight) {
            heightEdit.setSelection(heightEdit.getText().length());
            KeyboardUtils.show(heightEdit, activity);
        } else if (id == IdRes.btnCancel) {
            dismiss();
        } else if (id == IdRes.btnOk) {
            // A field that fails to parse leaves its value at 0 and goes through the range check
            // as 0; if only the height fails, the parsed width is kept.
            int cropWidth = 0;
            int cropHeight = 0;
            try {
                cropWidth = Integer.parseInt(widthEdit.getText().toString());
                cropHeight = Integer.parseInt(heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int[] minCropSize = cropView.getMinCropSize();
            // The range is inclusive at both ends: with a minimum of 50 and an image width of
            // 1000, both 50 and 1000 pass, 1001 fails, and the toast shows "50~1000".
            if (cropWidth > imageWidth || cropWidth < minCropSize[0]) {
                ToastUtils.show(activity, activity.getString(StringRes.cropWidthRange, minCropSize[0] + "~" + imageWidth));
                return;
            }
            if (cropHeight > imageHeight || cropHeight < minCropSize[1]) {
                ToastUtils.show(activity, activity.getString(StringRes.cropHeightRange, minCropSize[1] + "~" + imageHeight));
                return;
            }
            // The listener is optional here; the dialog closes either way.
            if (sizeListener != null)
                sizeListener.onSizeSelected(cropWidth, cropHeight);

            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cropView == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialogCropSize, null);
        widthEdit = view.findViewById(IdRes.editWidth);
        heightEdit = view.findViewById(IdRes.editHeight);
        // Initial values are set before the watchers are attached, so filling the fields does not
        // start a cross-field rewrite.
        widthEdit.setText(String.valueOf(cropWidth));
        heightEdit.setText(String.valueOf(cropHeight));
        widthEdit.setOnClickListener(this);
        heightEdit.setOnClickListener(this);
        widthEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trace: typing in the width sets this flag; the height setText below runs the
                // height watcher at once, which sees the flag and leaves the width alone.
                ignoreWidthChange = true;
                String widthText = s.toString().trim();
                if (widthText.isEmpty()) {
                    // An emptied field counts as 0, so clearing the width sets the height to 0
                    // when a ratio is locked.
                    widthText = "0";
                }
                // A crop ratio of 0 means no locked ratio, so the fields change independently;
                // with ratio 1.5, width 300 gives height (int)(300 / 1.5 + 0.5) = 200.
                if (!FloatUtils.equal(cropView.getCropRatio(), 0.0F) && !ignoreHeightChange) {
                    // Input longer than int range leaves the height as it is; OK then rejects the
                    // width.
                    try {
                        heightEdit.setText(String.valueOf((int) (Integer.parseInt(widthText) / cropView.getCropRatio() + 0.5f)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                ignoreWidthChange = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ignoreHeightChange = true;
                String heightText = s.toString().trim();
                if (heightText.isEmpty()) {
                    heightText = "0";
                }
                if (!FloatUtils.equal(cropView.getCropRatio(), 0.0F) && !ignoreWidthChange) {
                    try {
                        // Adding 0.5 before the int cast rounds to nearest for positive values:
                        // height 201 at ratio 1.5 gives 301.5 + 0.5 = 302.
                        widthEdit.setText(String.valueOf((int) (Integer.parseInt(heightText) * cropView.getCropRatio() + 0.5f)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                ignoreHeightChange = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(IdRes.btnCancel).setOnClickListener(this);
        view.findViewById(IdRes.btnOk).setOnClickListener(this);
        // Same 300 ms delay before focusing the width field and showing the keyboard.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                widthEdit.setSelection(widthEdit.getText().length());
                KeyboardUtils.show(widthEdit, activity);
            }
        }, 300);
        return view;
    }

    public interface SizeListener {
        void onSizeSelected(int width, int height);
    }
}
