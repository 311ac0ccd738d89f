/*
 * Handles taps on a sticker icon by opening text input on the editor screen that hosts the
 * sticker. When the finger lifts, the activity given at construction is checked against four
 * editor activity types, and showTextInput is called on the one it matches. Touch-down and move
 * events are ignored.
 */
package app.sticker.listener;

import android.view.MotionEvent;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.StickerIconEvent;

/**
 * 根据当前 Activity 的类型调用其处理方法
 */
public class ActivityActionListener implements StickerIconEvent {
    private BaseActivity activity;

    public ActivityActionListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Any other activity type matches none of these branches, so the tap does nothing.
        if (activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) activity).showTextInput();
        } else if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).showTextInput();
        } else if (activity instanceof FreestyleActivity) {
            ((FreestyleActivity) activity).showTextInput();
        } else if (activity instanceof TemplateActivity) {
            ((TemplateActivity) activity).showTextInput();
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }
}
