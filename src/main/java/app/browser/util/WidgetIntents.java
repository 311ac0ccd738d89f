/*
 * Builds intents for home-screen widget actions and edits a stack of bookmark items. Each
 * PendingIntent factory targets WelcomeActivity with its own action string, HideEnterAd=true and
 * flags that start or reuse the task, using a request code from
 * PendingIntentUtils.generateRequestCode. createMainIntent instead goes straight to MainActivity,
 * carrying a bookmark string. popStackToItem and reorderStack change the given Stack in place, and
 * getSearchEngineIconRes maps the stored engine setting to an icon.
 */
package app.browser.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.storage2.ConfigManager;
import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;
import util.ListUtils;
import app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import com.prisario.browser.R;

public class WidgetIntents {

    /**
     * Returns a plain Intent, not a PendingIntent; str travels in the
     * "web_browser_from_widget_bookmark" extra.
     */
    public static Intent createMainIntent(Context context, String str) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("HideEnterAd", true);
        intent.putExtra("web_browser_from_widget_bookmark", str);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    public static PendingIntent newTabAndMicSearchPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_MIC_SEARCH");
        intent.putExtra("HideEnterAd", true);
        // CLEAR_TOP finishes any activities above an existing WelcomeActivity in the task.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtils.generateRequestCode(), intent, PendingIntentUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent newTabAndSearchPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtils.generateRequestCode(), intent, PendingIntentUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent tracelessNewTabPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browserACTION_WIDGET_TRACELESS_NEW_TAB_AND_SEARCH");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtils.generateRequestCode(), intent, PendingIntentUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent openBookmarkPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_BOOKMARK_ACTIVITY");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtils.generateRequestCode(), intent, PendingIntentUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent openDownloadPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_DOWNLOAD_ACTIVITY");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtils.generateRequestCode(), intent, PendingIntentUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent openHistoryPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_HISTORY_ACTIVITY");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtils.generateRequestCode(), intent, PendingIntentUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Pops everything above the item, then the item itself, and returns true. If the item is
     * absent, it returns false and leaves the stack untouched. Matching uses equals, so the match
     * nearest the top wins. For example, stack [A, B, C] with C on top and item B ends as [A].
     */
    public static boolean popStackToItem(Stack<BookmarkItem> stack, BookmarkItem bookmarkItem) {
        if (!stack.contains(bookmarkItem))
            return false;
        while (!stack.isEmpty()) {
            if (stack.peek().equals(bookmarkItem)) {
                break;
            }
            stack.pop();
        }
        // The contains check means the loop always stops on the item, so this pop removes it.
        if (!stack.isEmpty() && stack.peek().equals(bookmarkItem))
            stack.pop();
        return true;
    }

    /**
     * Replaces everything below list[0] with the rest of the list, keeping list[0] and what lies
     * above it. For example, stack [X, A, B] (B on top) with list [A, P, Q] gives n=1: A and B are
     * popped, X is dropped, Q then P are pushed, then A and B again, giving [Q, P, A, B]. It
     * returns false with no change when the stack is null, the list is empty, the stack is empty,
     * or list[0] is not in the stack.
     */
    public static boolean reorderStack(Stack<BookmarkItem> stack, List<BookmarkItem> list) {
        if (stack == null)
            return false;

        if (ListUtils.isEmpty(list)) {
            return false;
        }
        if (!stack.isEmpty()) {
            int n = stack.indexOf(list.get(0));
            // When both the stack and the list hold one item, list[0] is that same item and
            // nothing would change, so false is returned.
            if (n != -1 && !(stack.size() == 1 && list.size() == 1)) {
                int k = stack.size();
                List<BookmarkItem> tmpStack = new ArrayList<>();
                // Pops k − n items: list[0] and everything above it, top first.
                for (int i = 0; i < k - n; ++i) {
                    BookmarkItem item = stack.pop();
                    tmpStack.add(item);
                }

                // Drops the items that sat below list[0].
                stack.clear();
                // 把栈翻转一下，入栈
                for (int i = list.size() - 1; i > 0; --i) {
                    stack.push(list.get(i));
                }

                // Pushes the saved items back in reverse order, restoring their original order on
                // top of the list items.
                for (int i = tmpStack.size() - 1; i >= 0; --i) {
                    stack.push(tmpStack.get(i));
                }
                return true;
            }
        }
        return false;
    }

    public static int getSearchEngineIconRes() {
        // Reads the stored engine id and falls back to the AppConfig default when none is stored.
        // Ids 4 and 7 share one icon, and any id not listed gets the default icon.
        int engine = ConfigManager.getInstance().getInt("prisario_search_engine",
                AppConfig.getInstance().getConfig().searchEngine);
        switch (engine) {
            case 1:
                return R.drawable.drawable7f0803df;
            case 2:
                return R.drawable.drawable7f0803e3;
            case 3:
                return R.drawable.drawable7f0803e2;
            case 4:
            case 7:
                return R.drawable.drawable7f0803e0;
            case 5:
                return R.drawable.drawable7f0803de;
            case 6:
                return R.drawable.drawable7f0803e4;
            case 8:
                return R.drawable.drawable7f080396;
            default:
                return R.drawable.drawable7f0803e1;
        }
    }
}
