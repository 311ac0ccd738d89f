/*
 * Shows the app wall's gifts as a plain list of titles. It copies the list from the gift
 * controller once, in onCreate. A tap opens the chosen gift together with a copy of the whole
 * list. An index from the intent scrolls the list to that row.
 */
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.giftquery.GiftQuery;
import app.wall.AppWallManager;

/**
 * Plain screen listing the current gifts; tapping one shows it full screen (GiftDisplayActivity).
 */
public class GiftActivity extends Activity {
    public static final String EXTRA_INDEX = "index";
    private final List<GiftEntity> gifts = new ArrayList<>();

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, GiftActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        // A context that is not an Activity has no task to join, so NEW_TASK is needed to start
        // from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        gifts.addAll(AppWallManager.getInstance().getGiftController().queryGifts(new GiftQuery<List<GiftEntity>>() {
            @Override
            public List<GiftEntity> apply(List<GiftEntity> list) {
                // The query returns its own copy, so later changes in the controller don't shift
                // rows under the adapter.
                return new ArrayList<>(list);
            }
        }));
        List<String> titles = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            titles.add(gift.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match gifts because titles were built in the same order.
                GiftDisplayActivity.start(GiftActivity.this, gifts.get(position), new ArrayList<>(gifts));
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // 0 is already the top row; a negative index or one past the end is ignored.
        if (index > 0 && index < titles.size()) {
            listView.setSelection(index);
        }
        setContentView(listView);
    }
}
