/*
 * Checks two home-screen widget paths with Robolectric. The search bar widget is updated into a
 * shadow widget host and its root is clicked. The bookmark widget's receiver gets a click
 * broadcast directly. Each path must start a browser activity carrying the action or URL extra
 * that the browser reads.
 */
package com.prisario.browser.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Home-screen widgets open the browser with their action. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    @Test
    public void searchBarWidgetOpensNewTabSearch() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // With recreation on, the shadow inflates fresh views from each update's RemoteViews. As a
        // result, getViewFor shows what updateSearchBarWidget set, including its click intent.
        shadow.setAlwaysRecreateViewsDuringUpdate(true);
        // Registers a widget of this provider with its layout and returns the id that the update
        // below targets.
        int id = shadow.createWidget(WidgetSearchBar.class, R.layout.widget_search_bar);
        new WidgetSearchBar().updateSearchBarWidget(app, manager, new int[]{id});
        View root = shadow.getViewFor(id).findViewById(R.id.widget_search_bar_root);
        assertNotNull(root);
        // Clicking the root fires the widget's pending intent, which the shadow application
        // records instead of starting.
        root.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The search widget enters through WelcomeActivity rather than MainActivity.
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH", next.getAction());
    }

    @Test
    public void bookmarkRowOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        BookmarkItem item = new BookmarkItem();
        item.setTitle("page");
        item.setUrl("http://127.0.0.1:8080/a.html");
        Intent click = new Intent("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK");
        click.putExtra("widget_key_data", item);
        // onReceive is called directly with the click action, and the BookmarkItem travels as the
        // widget_key_data extra.
        new WidgetBookmark().onReceive(app, click);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The bookmark's URL must reach MainActivity unchanged under this extra.
        assertEquals("http://127.0.0.1:8080/a.html", next.getStringExtra("web_browser_from_widget_bookmark"));
    }
}
