/*
 * Lets the user adjust the audio delay of the playing video, either by typing a value or by
 * tapping or holding the plus and minus buttons. Each change updates delay, marks it dirty and
 * goes through a 300 ms delayed sync. The sync sets the player's audio offset, saves the value to
 * the current item on an IO thread and clears the dirty flag. After a sync the overlay hides
 * itself 12 seconds later, unless a newer edit is still pending.
 */
package app.videoplay;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;

import app.database4.HiddenMediaDao;
import app.database4.MediaDataFacade;

import app.player.PlaybackRouter;

import app.music.util.KeyboardVisibilityDetector;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import util.ListUtils;

import video.overlay.VideoOverlay;

public class AudioDelayEditor extends VideoOverlay implements View.OnClickListener, View.OnTouchListener, TextWatcher, KeyboardVisibilityDetector.KeyboardVisibilityListener {

  private AppCompatImageView increaseButton;
  private AppCompatImageView decreaseButton;
  private AppCompatEditText input;
  private AppCompatImageView confirmButton;
  /**
   * Delay in seconds, displayed with an s suffix; each button step moves it by 0.01.
   */
  private float delay = 0f;
  private final Handler handler = new Handler();
  /**
   * True from any edit until the delayed sync runs, so autoCloseTask leaves the editor open while
   * a change is pending.
   */
  private boolean dirty;
  private final Runnable autoCloseTask = new Runnable() {
    @Override
    public void run() {
      if (!dirty) {
        hide();
      }
    }
  };
  private long lastTouchTime;
  /**
   * Set before a button step rewrites the text, so afterTextChanged drops that one change instead
   * of parsing it again.
   */
  private boolean suppressWatcher;
  /**
   * Posted 500 ms after a press, then reposts itself every 100 ms until onTouch or hide removes
   * it.
   */
  private Runnable incrementRepeater = new Runnable() {
    @Override
    public void run() {
      increase();
      handler.postDelayed(this, 100);
    }
  };
  private Runnable decrementRepeater = new Runnable() {
    @Override
    public void run() {
      decrease();
      handler.postDelayed(this, 100);
    }
  };
  private KeyboardVisibilityDetector syncHelper;

  public AudioDelayEditor(VideoPlayActivity activity) {
    super(activity);
  }

  private void increase() {
    suppressWatcher = true;
    delay += 0.01f;
    dirty = true;
    refreshDisplay(true);
  }

  /**
   * Examples: "1.5s" and "1.5" give 1.5, "s" alone gives 0 and "1s5" gives 0, and each is followed
   * by a sync; "", "-", "+" and "2." set 0 without syncing, so a half-typed number is not applied
   * yet.
   */
  private void parseInput(String text) {
    dirty = true;
    if (!TextUtils.isEmpty(text) && !text.endsWith(".") && !TextUtils.equals("-", text) && !TextUtils.equals("+", text)) {
      if (text.endsWith("s") && text.indexOf("s") == text.length() - 1) {
        String delayStr = text.replace("s", "");
        if (TextUtils.isEmpty(delayStr)) {
          delay = 0f;
        } else {
          try {
            delay = Float.parseFloat(delayStr);
          } catch (Exception e) {
            e.printStackTrace();
            delay = 0f;
          }
        }
      } else {
        if (!text.contains("s")) {
          try {
            delay = Float.parseFloat(text);
          } catch (NumberFormatException e) {
            e.printStackTrace();
            delay = 0f;
          }
        } else {
          delay = 0f;
        }
      }
      syncAudio();
    } else {
      delay = 0f;
    }
  }

  private void decrease() {
    suppressWatcher = true;
    delay -= 0.01f;
    dirty = true;
    refreshDisplay(true);
  }

  /**
   * Reads delay when the task executes, so a later edit may already have changed it; the value is
   * stored with setPlaybackSpeed, and showAndSetUp loads delay back from getPlaybackSpeed.
   */
  private void saveDelayAsync() {
    ThreadPools.getIoExecutor().execute(new Runnable() {
      @Override
      public void run() {
        MediaItem currentItem = PlaybackRouter.getInstance().getCurrentItem();
        currentItem.setPlaybackSpeed(delay);
        // Network items are saved through HiddenMediaDao, others as a one-item list through
        // MediaDataFacade.
        if (currentItem.isNetwork()) {
          HiddenMediaDao.updateHiddenMedia(currentItem);
        } else {
          MediaDataFacade.updateMediaItems(ListUtils.listOf(currentItem));
        }
      }
    });
  }

  /**
   * Cancels any pending auto-close first so the editor cannot hide before the change is applied;
   * the 12 s timer restarts only once the sync has run.
   */
  private void syncAudio() {
    handler.removeCallbacks(autoCloseTask);
    MainTaskHandler.replaceDelayed("syncAudio", new Runnable() {
      @Override
      public void run() {
        // The offset is the negated delay: a delay of 0.25 sets an offset of -0.25.
        PlaybackRouter.getInstance().setAudioOffset(-delay);
        saveDelayAsync();
        dirty = false;
        handler.postDelayed(autoCloseTask, 12_000);
      }
    }, 300);
  }

  private void refreshDisplay(boolean syncAudio) {
    // Zero shows as "0.0s", other values with two decimals, e.g. 0.01 as "0.01s" and -0.3 as
    // "-0.30s"; setText also reaches afterTextChanged.
    input.setText(String.format(delay == 0 ? "%.1fs" : "%.2fs", delay));
    if (syncAudio) {
      syncAudio();
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
    if (suppressWatcher) {
      suppressWatcher = false;
      return;
    }
    String text = input.getText().toString();
    // A leading "." or a sign before "." gets a 0, and a leading s becomes "0.0s", so ".5" turns
    // into "0.5"; editing the Editable here fires this watcher again for the new text.
    if (text.startsWith(".")) {
      editable.replace(0, 1, "0.");
    } else if (text.startsWith("+.")) {
      editable.replace(0, 2, "+0.");
    } else if (text.startsWith("-.")) {
      editable.replace(0, 2, "-0.");
    } else if (text.startsWith("s")) {
      editable.replace(0, 1, "0.0s");
    } else if (text.startsWith("-s") || text.startsWith("+s")) {
      editable.replace(0, 2, "0.0s");
    }
    parseInput(editable.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

  }

  @Override
  public void onKeyboardVisibilityChanged(boolean visible) {
    if (!visible) {
      input.clearFocus();
    }
  }

  @Override
  public void showAndSetUp() {
    super.showAndSetUp();
    delay = PlaybackRouter.getInstance().getCurrentItem().getPlaybackSpeed();
    dirty = false;
    refreshDisplay(false);
    // Drops an auto-close left over from a previous showing.
    handler.removeCallbacks(autoCloseTask);
    // A new detector for each showing; hide unregisters it, and a closed keyboard clears the
    // input's focus.
    syncHelper = new KeyboardVisibilityDetector(view, this);
    syncHelper.register();
  }

  @Override
  protected View createView() {
    View rootView = activity.getLayoutInflater().inflate(LayoutRes.audio_delay_editor, null);
    increaseButton = rootView.findViewById(ViewIds.delay_increase);
    decreaseButton = rootView.findViewById(ViewIds.delay_decrease);
    input = rootView.findViewById(ViewIds.delay_input);
    input.addTextChangedListener(this);
    confirmButton = rootView.findViewById(ViewIds.delay_confirm);
    confirmButton.setOnClickListener(this);
    increaseButton.setOnTouchListener(this);
    decreaseButton.setOnTouchListener(this);
    return rootView;
  }

  @Override
  public void hide() {
    super.hide();
    if (syncHelper != null) {
      syncHelper.unregister();
    }
    // Stops any held-button repeat so it does not keep changing the delay after the overlay is
    // gone.
    handler.removeCallbacks(decrementRepeater);
    handler.removeCallbacks(incrementRepeater);
  }

  @Override
  protected Drawable createBackground() {
    return null;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == ViewIds.delay_confirm) {
      hide();
    }
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The press time decides on release whether this was a tap; holding for 500 ms starts the
        // repeater.
        lastTouchTime = System.currentTimeMillis();
        if (view.getId() == ViewIds.delay_decrease) {
          handler.postDelayed(decrementRepeater, 500);
        } else if (view.getId() == ViewIds.delay_increase) {
          handler.postDelayed(incrementRepeater, 500);
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // a short press counts as a single step
        boolean isClick = System.currentTimeMillis() - lastTouchTime < 120;
        if (view.getId() == ViewIds.delay_decrease) {
          if (isClick) {
            decrease();
          }
          handler.removeCallbacks(decrementRepeater);
        } else if (view.getId() == ViewIds.delay_increase) {
          if (isClick) {
            increase();
          }
          handler.removeCallbacks(incrementRepeater);
        }
        return true;
    }
    return false;
  }
}
