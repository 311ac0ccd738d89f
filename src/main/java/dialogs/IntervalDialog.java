/*
 * Lets the user pick the video player's fast-forward step from six fixed values, 5 to 60 minutes.
 * IntervalDialog shows an IntervalPanel as its whole content. The panel starts from the value
 * stored in VideoSettings, and each row tap only moves the pending selection and refreshes the
 * selected images. Confirming stores the value, tells the listener and calls onShow, which the
 * dialog overrides to dismiss itself; cancelling only calls onShow.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.module.theme.view.ColorImageView;

import ui.BaseDialog;
import ui.DialogPart;

import videoplayer.VideoSettings;

public class IntervalDialog extends BaseDialog {
    public IntervalDialog(Context context, IntervalListener listener) {
        super(context);
        // The anonymous subclass turns the panel's onShow into the dialog's close hook, so both
        // the confirm path and the cancel path end in dismiss.
        footer = new IntervalPanel(context, listener) {
            @Override
            public void onShow() {
                IntervalDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        // The panel's view is the dialog's entire content.
        return footer.createView();
    }

    public interface IntervalListener {
        void onSelected(int minutes);
    }

    public static class IntervalPanel extends DialogPart {

        private final IntervalListener listener;
        private View container;
        private int selectedMinutes;

        /**
         * The four arrays are parallel, and index i in each describes one option: index 2 is row
         * gd, label hd, image fd and 15 minutes. Changing one array means changing all four, and
         * the literals in onClick as well.
         */
        private static final int[] itemIds = {
                IdRes.rd, IdRes.dd,
                IdRes.gd, IdRes.jd,
                IdRes.md, IdRes.ud};

        private static final int[] labelIds = {
                IdRes.sd, IdRes.ed,
                IdRes.hd, IdRes.kd,
                IdRes.nd, IdRes.vd};

        private static final int[] imageIds = {
                IdRes.qd, IdRes.cd,
                IdRes.fd, IdRes.id,
                IdRes.ld, IdRes.td};

        private static final int[] minuteValues = {5, 10, 15, 20, 30, 60};

        public IntervalPanel(Context context, IntervalListener listener) {
            super(context);
            this.listener = listener;
            // Starts from the stored fast-forward time; a stored value not in minuteValues, such
            // as 45, leaves every image unselected until a row is tapped.
            selectedMinutes = VideoSettings.getInstance().getFastForwardTime();
        }

        private void updateSelection(View view) {
            // Selects only the image whose minutes equal selectedMinutes and clears every other
            // one.
            for (int i = 0; i < minuteValues.length; i++) {
                ((ColorImageView) view.findViewById(imageIds[i])).setSelected(selectedMinutes == minuteValues[i]);
            }
        }

        private void confirmSelection() {
            // The value is stored before the listener is called, so the listener sees the new
            // setting in VideoSettings as well; onShow then closes the dialog.
            VideoSettings.getInstance().setFastForwardTime(selectedMinutes);
            if (listener != null) {
                listener.onSelected(selectedMinutes);
            }
            onShow();
        }

        @Override
        public View createView() {
            // Kept in a field so onClick can refresh the images after createView has returned.
            container = LayoutInflater.from(context).inflate(StringIds.o0, null);
            for (int itemId : itemIds) {
                container.findViewById(itemId).setOnClickListener(this);
            }
            // Each label is StringIds2.h5 formatted with that option's minutes.
            for (int i = 0; i < labelIds.length; i++) {
                ((TextView) container.findViewById(labelIds[i])).setText(context.getString(StringIds2.h5, minuteValues[i]));
            }
            container.findViewById(IdRes.s3).setOnClickListener(this);
            container.findViewById(IdRes.r3).setOnClickListener(this);
            updateSelection(container);
            return container;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Row taps only change the pending value; nothing is stored until s3 is tapped, and r3
            // closes without storing.
            if (id == IdRes.rd) {
                selectedMinutes = 5;
                updateSelection(container);
            } else if (id == IdRes.dd) {
                selectedMinutes = 10;
                updateSelection(container);
            } else if (id == IdRes.gd) {
                selectedMinutes = 15;
                updateSelection(container);
            } else if (id == IdRes.jd) {
                selectedMinutes = 20;
                updateSelection(container);
            } else if (id == IdRes.md) {
                selectedMinutes = 30;
                updateSelection(container);
            } else if (id == IdRes.ud) {
                selectedMinutes = 60;
                updateSelection(container);
            } else if (id == IdRes.s3) {
                confirmSelection();
            } else if (id == IdRes.r3) {
                onShow();
            }
        }
    }
}
