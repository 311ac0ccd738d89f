/*
 * Dialog for renaming one watch-list entry. newInstance stores the item in the fragment arguments.
 * onViewCreated reads the item back, themes the edit field, fills it with the current name fully
 * selected and opens the keyboard. OK trims the text, writes it through WatchDao, dispatches a
 * WatchChangedEvent through AudioController and closes the dialog; Cancel only closes it.
 */
package app.watchlist;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.event.WatchChangedEvent;
import app.model.Item;
import app.music.util.EditTextUtil;
import app.playback.AudioController;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import theme.ThemeManager;
import app.theme.apply.ThemeKeys;
import util.KeyboardUtils;

import com.prisario.music.activity.base.BaseDialogFragment;

public class WatchEditDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText nameEdit;
    private Item watchItem;
    /** The host activity, set when the view is created. */
    private android.content.Context hostContext;

    public static WatchEditDialog newInstance(Item item) {
        WatchEditDialog dialog = new WatchEditDialog();
        // The item goes in this dialog's own arguments under the key "data", so a dialog the
        // system recreates still has it. onViewCreated reads it back with the same key.
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    protected int getLayoutRes() {
        return 37;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.dialogWatchEdit, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity comes from BaseDialogFragment; the resource, theme and keyboard calls below all
        // use this copy.
        hostContext = activity;
        // This must run before the name is put into the edit field further down.
        watchItem = (Item) getArguments().getSerializable("data");
        nameEdit = view.findViewById(IdRes.dialogEdit);
        ThemeManager.getInstance().apply(nameEdit, ThemeKeys.editText, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.setup(nameEdit, hostContext);
        Drawable cursorDrawable = hostContext.getResources().getDrawable(DrawableRes.editBackground);
        // LightingColorFilter multiplies each channel by the primary colour, so the white parts of
        // the background take that colour.
        cursorDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getPrimaryColor(), 1));
        nameEdit.setBackgroundDrawable(cursorDrawable);
        EditTextUtil.setup(nameEdit, hostContext);
        // The text is selected on focus and also right after it is set, so typing replaces the old
        // name at once.
        nameEdit.setSelectAllOnFocus(true);
        nameEdit.setText(watchItem.getName());
        Selection.selectAll(nameEdit.getText());
        EditTextUtil.setup(nameEdit, hostContext);
        KeyboardUtils.showKeyboard(nameEdit, hostContext);
        view.findViewById(IdRes.dialogOk).setOnClickListener(this);
        view.findViewById(IdRes.dialogCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.dialogOk) {
            // The trimmed text is saved as it is, even when it is empty.
            String name = nameEdit.getText().toString().trim();
            WatchDao.renameItem(watchItem, name);
            // The event is dispatched and the dialog closed whether or not the rename changed a
            // row.
            AudioController.getInstance().dispatchCustomEvent(new WatchChangedEvent());
            dismiss();
        } else if (id == IdRes.dialogCancel) {
            dismiss();
        }
    }
}
