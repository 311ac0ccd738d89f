/*
 * Lets the user rename a video bookmark that arrives in the fragment arguments. The field starts
 * with its title, or a default name built from its position, fully selected with the keyboard
 * shown. Confirming stores the trimmed text in the bookmark, updates the database, posts an
 * EventBus event and dismisses; cancel only dismisses. The field and the dialog title use white
 * text, with the cursor in the theme accent color.
 */
package app.dialog2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.music.activity.base.BaseDialogFragment;

import app.music.util.EditTextUtil;
import app.music.util.TimeFormatter;
import app.database4.MediaDataFacade;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import app.state2.BookmarkHolder;
import app.theme.apply.ThemeKeys;
import util.KeyboardUtils;
import org.greenrobot.eventbus.EventBus;
import theme.Theme;
import theme.ThemeManager;

public class RenameDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * onViewCreated reads the bookmark back under the same "data" key, so a fragment made without
     * this factory has null arguments there.
     */
    public static RenameDialogFragment newInstance(VideoBookmark bookmark) {
        RenameDialogFragment fragment = new RenameDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", bookmark);
        fragment.setArguments(args);
        return fragment;
    }

    private VideoBookmark bookmark;
    private EditText editText;

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.dialog_edit_bookmark, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bookmark = (VideoBookmark) getArguments().getParcelable("data");
        editText = view.findViewById(ViewIds.dialog_edit);
        ThemeManager.getInstance().bindTag(editText, ThemeKeys.editText, "TAG_DIALOG_EDIT_TEXT");
        editText.setTextColor(Color.WHITE);
        EditTextUtil.setCursorColor(editText, ThemeManager.getInstance().getCurrentTheme().getAccentColor());

        String currentTime = TimeFormatter.formatFullDuration(bookmark.getPosition());
        // A null or empty title falls back to the bookmark_default_name string filled with the
        // formatted position; any other title is shown as is.
        editText.setText(TextUtils.isEmpty(bookmark.getTitle()) ? activity.getString(StringRes.bookmark_default_name, currentTime) : bookmark.getTitle());
        // Selecting everything lets the first keystroke replace the whole suggested name.
        Selection.selectAll(editText.getText());
        EditTextUtil.limitFileNameInput(editText, activity);
        KeyboardUtils.showKeyboard(editText, activity);
        view.findViewById(ViewIds.dialog_ok).setOnClickListener(this);
        view.findViewById(ViewIds.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
            }
            // Returning true marks the tag as handled even when the view is not a TextView, so the
            // base class never styles a dialogTitle view.
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.dialog_ok) {
            // Trimming happens before saving, so a name of only spaces is stored as an empty
            // title; the database update is issued before the event is posted.
            String newName = editText.getText().toString().trim();
            bookmark.setTitle(newName);
            MediaDataFacade.updateVideoBookmark(bookmark);
            EventBus.getDefault().post(BookmarkHolder.create(1, bookmark));
            dismiss();
        } else if (id == ViewIds.dialog_cancel) {
            dismiss();
        }
    }
}
