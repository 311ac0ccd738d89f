package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Stack;

public abstract class TabHistoryFragment extends ThemeAwareFragment {
    /**
     * 历史记录
     **/
    public static Stack<Integer> history;

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Static, so every new view replaces the history shared by all instances; -1 is the first
        // entry.
        history = new Stack<>();
        history.push(-1);
    }

    /** Loads the list again (getAsyncData in the background, then onAsyncDataLoaded). */
    public void refreshList() {
        registerBus();
    }
}
