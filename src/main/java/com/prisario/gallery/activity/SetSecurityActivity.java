/*
 * Sets, resets or checks the security question and answer stored in AppPreferences. Three entry
 * modes come from the extras: check, reset and first set, the last when neither is given. A lazily
 * built popup offers the preset questions, plus any stored custom one, and ends with a custom
 * entry. In check mode a matching answer opens the password reset flow. In the other modes the
 * pair is saved, SecuritySetFinishEvent is posted, and the screen closes.
 */
package com.prisario.gallery.activity;

import org.greenrobot.eventbus.Subscribe;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import util.ColorUtils;
import app.gallery.ui.TextFormats;
import res.ArrayRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import event.CancelLockEvent;
import event.LockPrivateEvent;
import event.SecuritySetFinishEvent;

import corner.ViewCornerHelper;

import theme.ThemeManager;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.KeyboardUtils;
import util.ScreenUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetSecurityActivity extends BaseActivity implements View.OnClickListener {

    private boolean isReset, isCheck;
    private PopupWindow questionPopup;
    private EditText passwordInput;
    private EditText confirmInput;
    private View anchorView;
    /**
     * The question text captured when the popup opens. The adapter highlights the row matching it.
     */
    private String currentHint;
    /**
     * Index of the last popup row picked. -1 means nothing has been picked yet.
     */
    private int selectedIndex = -1;
    private QuestionAdapter questionAdapter;
    private float cornerRadius;

    /**
     * Neither starter asks for a result. SetPasswordActivity uses startActivityForResult with code
     * 0 for the first-set case.
     */
    public static void startReset(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("reset", true);
        context.startActivity(intent);
    }

    public static void startCheck(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("check", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetSecurity;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        isReset = getIntent().getBooleanExtra("reset", false);
        isCheck = getIntent().getBooleanExtra("check", false);
        initViews();
    }

    private void initViews() {
        CustomToolbarLayout toolbarLayout = findViewById(IdRes.toolbarLayout);
        toolbarLayout.setTitleRes(this, StringIds2.setSecurityQuestion);
        TextView titleText = findViewById(IdRes.questionTitle);
        anchorView = findViewById(IdRes.questionLayout);
        passwordInput = findViewById(IdRes.questionInput);
        ImageView addQuestionImage = findViewById(IdRes.questionDropdown);
        addQuestionImage.setOnClickListener(this);
        View closeLayout = findViewById(IdRes.closeLayout);
        // The close row appears only while the first-set flag is true, and the flag is cleared at
        // once, so later opens do not show it even if nothing was saved.
        if (AppPreferences.getInstance().isFirstSetSecurity()) {
            closeLayout.setVisibility(View.VISIBLE);
            closeLayout.setOnClickListener(this);
            AppPreferences.getInstance().setFirstSetSecurity(false);
        }
        confirmInput = findViewById(IdRes.answerInput);
        TextView submitText = findViewById(IdRes.submitButton);
        submitText.setBackground(DrawableUtils.createRoundBackground(0, 869059788, DensityUtils.dpToPx(this, 100.0F)));
        submitText.setOnClickListener(this);
        TextView descText = findViewById(IdRes.descriptionText);
        // Check mode shows the stored question read-only and hides the dropdown, so only the
        // answer can be entered.
        if (isCheck) {
            toolbarLayout.setTitle(getString(StringIds2.verifySecurityQuestion));
            descText.setText(StringIds2.verifyQuestionTip);
            passwordInput.setText(AppPreferences.getInstance().getSecurityQuestion());
            passwordInput.setEnabled(false);
            passwordInput.setFocusable(false);
            addQuestionImage.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else if (isReset) {
            toolbarLayout.setTitle(getString(StringIds2.resetSecurityQuestion));
            descText.setText(StringIds2.setQuestionTip);
        } else {
            // First set fills in a default question and moves focus to the answer.
            passwordInput.setText(StringIds2.defaultQuestion);
            passwordInput.clearFocus();
            confirmInput.requestFocus();
            toolbarLayout.setTitle(getString(StringIds2.setSecurityQuestion));
            descText.setText(StringIds2.setQuestionTip);
        }
        cornerRadius = getResources().getDimension(DimenRes.popupCornerRadius);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.backButton || id == IdRes.closeLayout) {
            AndroidUtil.end(this);
        } else if (id == IdRes.questionDropdown) {
            showQuestionPopup();
        } else if (id == IdRes.submitButton) {
            submit();
        }
    }

    private void submit() {
        // In check mode the question text is ignored. Only the answer is compared.
        final String question = passwordInput.getText().toString();
        String answer = confirmInput.getText().toString();
        if (isCheck) {
            final String localAnswer = AppPreferences.getInstance().getSecurityAnswer();
            // An answer made only of whitespace counts as empty. Example: "   " shows the
            // empty-answer message.
            if (TextUtils.isEmpty(TextFormats.removeWhitespace(answer))) {
                ToastUtils.show(this, StringIds2.answerEmpty);
                return;
            }
            // The comparison is exact and case-sensitive, with no trimming. If "Blue" is stored,
            // both "blue" and "Blue " are wrong.
            if (!answer.equals(localAnswer)) {
                ToastUtils.show(this, StringIds2.answerWrong);
                return;
            }
            // A correct answer opens the password reset. This screen then finishes below.
            SetPasswordActivity.startReset(this);
        } else {

            // The question field stays editable after a preset is picked, so it is always
            // validated.
            if (TextUtils.isEmpty(TextFormats.removeWhitespace(question))) { // 自定义问题
                ToastUtils.show(this, StringIds2.questionEmpty);
                return;
            }

            if (TextUtils.isEmpty(TextFormats.removeWhitespace(answer))) {
                ToastUtils.show(this, StringIds2.answerEmpty);
                return;
            }
            // Question and answer are stored exactly as typed, spaces included, which is what the
            // check branch later compares against.
            AppPreferences.getInstance().setSecurityQuestion(question);
            AppPreferences.getInstance().setSecurityAnswer(answer);
            AppFlags.keepScreenOn = false;
            // SecuritySettingActivity listens for this event and redraws its security row label.
            EventBus.getDefault().post(SecuritySetFinishEvent.create());
            // Only the first-set path sets RESULT_OK, for the caller that started it for a result.
            if (isReset) {
                ToastUtils.show(this, StringIds2.questionReset);
            } else {
                setResult(RESULT_OK);
                ToastUtils.show(this, StringIds2.questionSet);
            }

        }
        // The keyboard is hidden from both fields before finish on every successful path.
        KeyboardUtils.hideSoftInput(passwordInput, this);
        KeyboardUtils.hideSoftInput(confirmInput, this);
        finish();
    }

    private void showQuestionPopup() {
        KeyboardUtils.hideSoftInput(passwordInput, this);
        // The current text is captured on every open, so the highlight follows what is in the
        // field now.
        currentHint = passwordInput.getText().toString();
        // The popup is built once and reused. onConfigurationChanged drops it so it is rebuilt at
        // the new size.
        if (questionPopup == null) {
            View contentView = getLayoutInflater().inflate(LayoutIds.popupQuestionList, null);
            ListView listView = contentView.findViewById(IdRes.questionList);
            listView.setDividerHeight(0);
            listView.setAdapter(questionAdapter = new QuestionAdapter(buildQuestionList()));
            int margin = DensityUtils.dpToPx(this, 24.0F);
            // The width is the screen width minus 24 dp on each side. The height wraps the list.
            // Passing true makes the popup focusable.
            questionPopup = new PopupWindow(contentView, ScreenUtils.getScreenWidth(this) - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            questionPopup.setBackgroundDrawable(ThemeManager.getInstance().getCurrentTheme().getPopupBackground());
            questionPopup.setTouchable(true);
            questionPopup.setOutsideTouchable(true);
            // The window is dimmed to 0.8 while the popup shows, and this listener brings it back
            // to 1.0 on any dismiss.
            questionPopup.setOnDismissListener(this::restoreWindowAlpha);
            listView.setOnItemClickListener(this::onQuestionSelected);
            ViewCornerHelper.setCornerRadius(listView, getResources().getDimension(DimenRes.popupCornerRadius));
        }
        setWindowAlpha(0.8f);
        questionPopup.showAsDropDown(anchorView);
    }

    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    private void restoreWindowAlpha() {
        setWindowAlpha(1.0f);
    }

    private void onQuestionSelected(AdapterView<?> parent, View view, int position, long id) {
        questionPopup.dismiss();
        selectedIndex = position;
        // The last row is the custom entry. Picking it empties the question field and focuses it.
        // Any other row copies its text in and moves focus to the answer.
        if (position != questionAdapter.getCount() - 1) {
            passwordInput.setText(questionAdapter.getItem(position));
            passwordInput.clearFocus();
            confirmInput.requestFocus();
        } else {
            confirmInput.clearFocus();
            passwordInput.requestFocus();
            passwordInput.setText("");
        }
    }

    /**
     * The list is copied into an ArrayList so it can grow. A stored question that matches no
     * preset is inserted before the last row, keeping the custom entry at the end. Example:
     * presets [A, B, C, Custom] and stored "Q" give [A, B, C, Q, Custom].
     */
    private List<String> buildQuestionList() {
        String[] array = getResources().getStringArray(ArrayRes.securityQuestions);
        List<String> items = new ArrayList<>(Arrays.asList(array));
        String question = AppPreferences.getInstance().getSecurityQuestion();
        boolean show = true;
        if (!TextUtils.isEmpty(question)) {
            for (String item : array) {
                if (item.equals(question)) {
                    show = false;
                    break;
                }
            }
            if (show) {
                items.add(array.length - 1, question);
            }
        }
        return items;
    }

    /**
     * Adapter for the popup rows. It highlights one row using currentHint from the outer activity.
     */
    private class QuestionAdapter extends BaseAdapter {

        List<String> items;

        public QuestionAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionItemViewHolder questionItemViewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(LayoutIds.itemQuestion, parent, false);
                questionItemViewHolder = new QuestionItemViewHolder();
                questionItemViewHolder.textView = convertView.findViewById(IdRes.questionText);
                convertView.setTag(questionItemViewHolder);
            } else {
                questionItemViewHolder = (QuestionItemViewHolder) convertView.getTag();
            }
            String text = getItem(position);
            questionItemViewHolder.textView.setText(text);
            // Custom themes use white text on the highlighted row and black on the others. Every
            // other theme uses white text throughout.
            if (ThemeManager.getInstance().getCurrentTheme().isCustom()) {
                questionItemViewHolder.textView.setTextColor(getTextColor(isCurrentItem(position)));
            } else {
                questionItemViewHolder.textView.setTextColor(Color.WHITE);
            }
            ViewUtils.setBackground(convertView, createItemBackground(isCurrentItem(position)));
            return convertView;
        }

        /**
         * A row is highlighted when its text equals currentHint. The last row also lights up when
         * the hint is empty or matches no row. Example: typing "my pet" by hand highlights only
         * the custom entry.
         */
        private boolean isCurrentItem(int position) {
            String item = items.get(position);
            if (item != null && item.equals(currentHint)) {
                return true;
            }
            if (position == items.size() - 1) {
                return TextUtils.isEmpty(currentHint) || !items.contains(currentHint);
            }
            return false;
        }

        private Drawable createItemBackground(boolean isCurrent) {
            if (isCurrent) {
                // The highlight uses the theme accent colour at full alpha. Other rows use the
                // plain item drawable.
                return DrawableUtils.createShapeBackground(0.0F, ColorUtils.withAlpha(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1.0f));
            }
            return ContextCompat.getDrawable(SetSecurityActivity.this, DrawableRes.questionItemBackground);
        }

        public int getTextColor(boolean selected) {
            return selected ? Color.WHITE : Color.BLACK;
        }

        class QuestionItemViewHolder {
            TextView textView;
        }

    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockIfNeeded();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's width was fixed from the old screen width, so it is thrown away. If it was
        // open, it is rebuilt and shown again. Its dismiss restores the alpha, and the reshow dims
        // the window again.
        if (questionPopup != null) {
            boolean showing = questionPopup.isShowing();
            if (showing) {
                questionPopup.dismiss();
            }
            questionPopup = null;
            if (showing) {
                showQuestionPopup();
            }
        }
    }

}
