/*
 * Lets the user download or play media from a typed or pasted URL, with watch history and a
 * secondary fragment below. The URL field is filled from the clipboard when a new http URL
 * appears, and again 200ms after each resume, with SettingsManager remembering the last URL. The
 * download button runs LinkInterpreter; a non-zero result type shows a one-time confirm dialog
 * whose positive choice opens the interpreted result and defers the download to the next onResume
 * through pendingDownload. The play button hands the whitespace-stripped URL to DownloadHelper.
 */
package com.prisario.video.activity;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import common.ClipboardMonitor;
import app.music.util.DialogFactory;
import app.music.util.EditTextUtil;
import app.music.util.SettingsManager;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import app.media.ui.WatchHistoryFragment;
import app.state3.InfoHolder;
import fragment.NetworkSecondaryFragment;
import interpret.InterpretResult;
import interpret.LinkInterpreter;
import playbar.PlaybackBarForApp;
import app.player.PlaybackRouter;
import res.R;
import theme.Theme;
import topbar.TopBarForApp;
import app.transfer.DownloadHelper;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;
import util.ViewUtils;

public class ActivityNetWork extends BaseActivity implements View.OnClickListener, ClipboardMonitor.OnClipboardChangedListener {
    private CustomToolbarLayout toolbarLayout;
    private EditText urlEdit;
    /**
     * Set by the confirm dialog's positive button and consumed and cleared in onResume.
     */
    private boolean pendingDownload;

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbarLayout = view.findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitleRes(this, R.string.network_resources);
        urlEdit = view.findViewById(R.id.url_edit);
        findViewById(R.id.download_button).setOnClickListener(this);
        findViewById(R.id.play_button).setOnClickListener(this);
        // The fragments are added only on first creation, because the fragment manager restores
        // them after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.primary_container, new WatchHistoryFragment(), WatchHistoryFragment.class.getName()).replace(R.id.secondary_container, new NetworkSecondaryFragment(), NetworkSecondaryFragment.class.getName()).
                    replace(R.id.top_bar_container, new TopBarForApp(), TopBarForApp.class.getName()).replace(R.id.playback_bar_container, new PlaybackBarForApp(), PlaybackBarForApp.class.getName()).commitAllowingStateLoss();
        }
        // The listener is set before registering, and the monitor is unregistered in onDestroy.
        ClipboardMonitor.getInstance().setListener(this);
        ClipboardMonitor.getInstance().register(this);
        onMediaDisplayChanged(InfoHolder.create(PlaybackRouter.getInstance().getRenderTarget()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // The URL field gets theme text and accent colors on an 8dp rounded, translucent
        // background whose tint depends on the theme.
        if ("inputEdit".equals(tag)) {
            EditTextUtil.applyColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(this, 8.0F));
            gradientDrawable.setColor(theme.isLight() ? 0x99f1f2f4 : 0x0dffffff);
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        } else if ("networkDivider".equals(tag)) {
            view.setBackgroundColor(theme.isLight() ? 0x08000000 : 0x08ffffff);
            return true;
        } else if ("downloadBtn".equals(tag)) {
            // The download button uses the theme color at 0.1 alpha, while the play button uses
            // the full theme color; both share the same second color and a 6dp radius.
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(ColorUtils.withAlpha(theme.getThemeColor(), 0.1f), 0x33ffffff,
                    DensityUtils.dp2px(this, 6.0F)));
            return true;
        } else if ("playBtn".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x33ffffff,
                    DensityUtils.dp2px(this, 6.0F)));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.download_button) {
            LinkInterpreter huolalaHelper = LinkInterpreter.getInstance();
            InterpretResult interpretResult = huolalaHelper.interpret(this, 32);
            // The flag is set before the dialog shows, so later clicks skip the dialog and
            // download at once; a result type of 0 never shows it.
            if (interpretResult.getType() != 0 && !SettingsManager.getInstance().isConfirmShown()) {
                SettingsManager.getInstance().setConfirmShown();
                showConfirmDialog(huolalaHelper, interpretResult);
            } else {
                download();
            }
        } else if (i == R.id.play_button) {
            // Play strips whitespace from the field, whereas download only trims its ends.
            String url = mediadialog.DialogHelper.stripWhitespace(urlEdit.getText().toString());
            DownloadHelper.addMediaFromUrl(this, url, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClipboardMonitor.getInstance().unregister();
    }

    @Subscribe
    public void onMediaDisplayChanged(InfoHolder displayInfoController) {
        // 4 shows the top bar, 3 the playback bar, any other type hides both
        switch (displayInfoController.getInfo().getSurfaceType()) {
            case 4:
                findViewById(R.id.top_bar_container).setVisibility(View.VISIBLE);
                findViewById(R.id.playback_bar_container).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.top_bar_container).setVisibility(View.GONE);
                findViewById(R.id.playback_bar_container).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.top_bar_container).setVisibility(View.GONE);
                findViewById(R.id.playback_bar_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClipboardChanged(CharSequence content) {
        refreshInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard is read after a short delay rather than immediately in onResume.
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshInput();
            }
        }, 200L);
        // After the dialog's positive path, the download starts on the next resume and the flag is
        // cleared so it runs only once.
        if (pendingDownload) {
            download();
            pendingDownload = false;
        }
    }

    private void download() {
        DownloadHelper.startDownload(this, urlEdit.getText().toString().trim());
    }

    private void refreshInput() {
        // A clipboard http URL that differs from the saved one is saved and shown; otherwise, if a
        // URL is saved, non-empty field text replaces it, or an empty field is refilled with it.
        // For example, if the clipboard equals the saved "u" and the field is empty, the field
        // becomes "u".
        String content = SettingsManager.getInstance().getLastUrl();
        String url = ClipboardMonitor.getInstance().getClipboardText(this);
        if (!TextUtils.isEmpty(url) && mediadialog.DialogHelper.isHttpUrl(url) && !TextUtils.equals(url, content)) {
            SettingsManager.getInstance().setLastUrl(url);
            urlEdit.setText(url);
        } else if (!TextUtils.isEmpty(content)) {
            String moduleName = mediadialog.DialogHelper.stripWhitespace(urlEdit.getText().toString());
            if (!TextUtils.isEmpty(moduleName)) {
                SettingsManager.getInstance().setLastUrl(moduleName);
            } else {
                urlEdit.setText(content);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick: positive opens the result, closes
     * every CommonBaseDialog and defers the download, while negative downloads right away.
     */
    private void showConfirmDialog(final LinkInterpreter huolalaHelper, final InterpretResult interpretResult) {
        DialogHelper.DialogBuilder dialogBuilder = DialogFactory.createBuilder(this);
        dialogBuilder.title = getString(R.string.confirm);
        dialogBuilder.message = getString(R.string.video_hacked_vip);
        dialogBuilder.positiveText = getString(R.string.download_and_watch);
        dialogBuilder.negativeText = getString(R.string.play);
        dialogBuilder.cancelable = false;
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingDownload = true;
                huolalaHelper.open(ActivityNetWork.this, interpretResult);
                CommonBaseDialog.dismissAll();
            }
        };
        dialogBuilder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingDownload = false;
                download();
                dialog.dismiss();
            }
        };
        DialogHelper.show(this, dialogBuilder);
    }
}
