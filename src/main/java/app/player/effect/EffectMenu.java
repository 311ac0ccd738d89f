/*
 * Shows a sheet dialog of actions for one equalizer effect and runs the chosen action. The list
 * always holds an apply entry and adds a delete entry only for non-preset effects, so a click
 * position maps straight to an action. A click first dismisses the sheet and then acts; deletion
 * goes through the shared VolumeController's effect manager and is confirmed with a toast. When
 * the sheet closes over the video player, the seek bar theme is applied again. A separate helper
 * resets the equalizer held by that same shared effect manager.
 */
package app.player.effect;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.resources.StringRes;

import java.util.ArrayList;
import java.util.List;

import app.dialog3.CommonBaseDialog;
import app.dialog3.BaseWebDialog;

import app.music.util.DialogFactory;
import app.music.util.SeekBarThemer;

import util.ToastUtils;

import app.audio.effect.VolumeController;

public class EffectMenu {

    public interface OptionCallback {
        void onSelect(int resId);
    }

    public static void resetEffects(BActivity activity) {
        VolumeController.getInstance().getEffectManager().getEqualizer().reset();
    }

    /**
     * Shows the given string resource to the user as a toast.
     */
    static void runMenuAction(Activity activity, int resId) {
        runAction(activity, resId);
    }

    private static void runAction(Activity activity, int res) {
        ToastUtils.showToast(activity, res);
    }

    static void applyEffect(BActivity activity, Effect effect) {
        onEffectPicked(activity, effect);
    }

    public static void showEffectMenu(final Activity activity, final Effect effect) {
        // At most two entries are added, so the list never needs to grow past its initial
        // capacity.
        List<String> menus = new ArrayList<>(2);
        menus.add(activity.getString(StringRes.apply));
        // Only user-defined effects can be deleted.
        if (!effect.isPreset()) {
            menus.add(activity.getString(StringRes.delete));
        }
        BaseWebDialog.DialogCallback builder = DialogFactory.buildSheet(activity);
        builder.title = activity.getString(StringRes.effect);
        builder.items = menus;
        // Positions follow the order of the menus list: 0 is apply and 1 exists only when delete
        // was added for a non-preset effect.
        builder.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is dismissed before the action runs, so the dismiss listener fires
                // whichever entry is picked.
                CommonBaseDialog.dismissForActivityConfig(activity, builder);
                if (position == 0) {
                    // The activity must be a BActivity here, or the cast throws a
                    // ClassCastException.
                    applyEffect((BActivity) activity, effect);
                } else if (position == 1) {
                    VolumeController.getInstance().getEffectManager().deleteEffect(effect, false);
                    runMenuAction(activity, StringRes.delete_success);
                }
            }
        };
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the video playing screen gets its seek bar re-themed after the sheet
                // closes.
                if (activity instanceof VideoPlayActivity) {
                    SeekBarThemer.apply(activity, true);
                }
            }
        };
        BaseWebDialog.showDialog(activity, builder);
    }

    private static void onEffectPicked(BActivity activity, Effect effect) {
    }
}
