/*
 * Shows a list of sleep-timer choices as an overlay on the video player and applies the chosen one
 * through the SleepTimer and PlaybackController singletons. When the view is built,
 * resolveSelectedIndex reads the current timer state to pick the highlighted row. Tapping a fixed
 * choice runs applyTimerOption and rebinds the list, while the last row opens a dialog for a
 * custom time and closes the panel. The order of TIMER_OPTIONS is the index scheme shared by
 * resolveSelectedIndex, applyTimerOption and the click handler, so reordering it changes what each
 * row does.
 */
package video.sleeptimer;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;

import app.dialog2.SleepTimerDialog;
import app.music.util.SeekBarThemer;
import app.playback.PlaybackController;
import app.playback.SleepTimer;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import theme.ThemeManager;

import util.ToastUtils;

import video.overlay.VideoOverlay;

public class SleepTimerPanel extends VideoOverlay implements View.OnClickListener {

    /**
     * Index 0 is off, 1 to 3 are fixed minute counts and 4 stops after the current item. The last
     * entry must stay the custom choice, because the click handler treats the final position
     * specially.
     */
    private static final int[] TIMER_OPTIONS = {
            StringRes.timerOff,
            StringRes.timer10Minutes,
            StringRes.timer30Minutes,
            StringRes.timer60Minutes,
            StringRes.timerAfterSong,
            StringRes.timerCustom
    };

    /**
     * This is the highlighted row's index into TIMER_OPTIONS, read by bindOption for every row.
     */
    private int selectedIndex;

    private RecyclerView optionList;
    private TimerOptionAdapter optionAdapter;

    public SleepTimerPanel(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected boolean canShow() {
        return true;
    }

    /**
     * The stop-after-current flag wins over any minute count. Otherwise an exact 10, 30 or 60 maps
     * to its fixed row, any other positive value such as 45 maps to the custom row 5, and zero or
     * less means off.
     */
    private int resolveSelectedIndex() {
        if (PlaybackController.getInstance().isStopAfterCurrent()) {
            return 4;
        }
        int minutes = SleepTimer.getInstance().getDisplayMinutes();
        if (minutes == 10) return 1;
        if (minutes == 30) return 2;
        if (minutes == 60) return 3;
        if (minutes > 0) return 5;
        return 0;
    }

    private void applyTimerOption(int index) {
        // Stop-after-current is cleared first for every index, so choosing off or a minute count
        // drops it; index 4 then calls stopAfterSong. There is no branch for index 5, because the
        // click handler sends the custom row to the dialog instead.
        PlaybackController.getInstance().clearStopAfterCurrent();
        if (index == 0) {
            SleepTimer.getInstance().setTimer(activity, 0);
        } else if (index == 1) {
            SleepTimer.getInstance().setTimer(activity, 10);
        } else if (index == 2) {
            SleepTimer.getInstance().setTimer(activity, 30);
        } else if (index == 3) {
            SleepTimer.getInstance().setTimer(activity, 60);
        } else if (index == 4) {
            // syncVideoProgress runs only when nothing is playing, and it runs before
            // stopAfterSong is called.
            if (!PlaybackController.getInstance().isPlaying()) {
                activity.syncVideoProgress();
            }
            SleepTimer.getInstance().stopAfterSong();
            ToastUtils.show(activity, StringRes.timerSet);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A panel that is not attached is left alone; an attached one is hidden and shown again so
        // it follows the new configuration.
        if (isAttached()) {
            hide();
            show();
        }
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.layoutSleepTimerPanel, null);
        view.findViewById(ViewIds.sleepTimerClose).setOnClickListener(this);
        view.findViewById(ViewIds.sleepTimerBack).setOnClickListener(this);

        optionList = view.findViewById(ViewIds.sleepTimerList);
        // The rows form a single vertical list, one per TIMER_OPTIONS entry.
        optionList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        optionAdapter = new TimerOptionAdapter();
        optionList.setAdapter(optionAdapter);

        // Rows are bound on a later layout pass, so setting the selection after the adapter is
        // attached still comes before bindOption reads it.
        selectedIndex = resolveSelectedIndex();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.sleepTimerClose) {
            hide();
        } else if (v.getId() == ViewIds.sleepTimerBack) {
            hide();
            // Going back also calls SeekBarThemer.apply with false and toggles the player
            // controls, but only if the activity has an overlay view.
            SeekBarThemer.apply(activity, false);
            VideoOverlayView overlayView = activity.getOverlayView();
            if (overlayView != null) overlayView.toggleControls();
        }
    }

    class TimerOptionAdapter extends RecyclerView.Adapter<TimerOptionAdapter.TimerOptionHolder> {

        @NonNull
        @Override
        public TimerOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TimerOptionHolder(activity.getLayoutInflater().inflate(LayoutRes.layoutTimerOption, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TimerOptionHolder holder, int position) {
            holder.bindOption(TIMER_OPTIONS[position]);
        }

        @Override
        public int getItemCount() {
            return TIMER_OPTIONS.length;
        }

        class TimerOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView label;

            public TimerOptionHolder(@NonNull View itemView) {
                super(itemView);
                this.label = itemView.findViewById(ViewIds.sleepTimerItemText);
                itemView.setOnClickListener(this);
                // Theming is applied once per row view when it is created, not on each bind.
                ThemeManager.getInstance().applyTheme(itemView);
            }

            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                // Positions 0 to 4 apply at once and rebind every row so the highlight moves. The
                // last position records the selection, opens SleepTimerDialog and hides the panel
                // without applying a timer here.
                if (pos < TIMER_OPTIONS.length - 1) {
                    selectedIndex = pos;
                    applyTimerOption(selectedIndex);
                    TimerOptionAdapter.this.notifyDataSetChanged();
                } else {
                    selectedIndex = pos;
                    if (selectedIndex == TIMER_OPTIONS.length - 1) {
                        SleepTimerDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                        SleepTimerPanel.this.hide();
                    }
                }
            }

            public void bindOption(int stringRes) {
                this.label.setText(stringRes);
                // A row is highlighted when its string id equals the one at selectedIndex, so the
                // match is made by label rather than by position.
                this.label.setSelected(stringRes == TIMER_OPTIONS[selectedIndex]);
            }
        }
    }

    /**
     * The selected row is worked out when the view is built, so a showing panel is rebuilt to
     * follow a timer change.
     */
    public void updateTimer(boolean running, int remaining) {
        // Neither argument is read; the rebuild recomputes the selection from the timer state
        // instead.
        if (isAttached()) {
            hide();
            show();
        }
    }
}
