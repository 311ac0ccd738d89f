/*
 * Shows document files for cleaner type 7, split into tabs by file extension. start hands the file
 * list over through BundleUtil under "key_data". interceptBeforeSetContentView reads the list back
 * and closes the screen when it holds nothing. initTabs builds an All tab plus one tab for each
 * non-empty extension bucket. An AppGroup event of type 7 removes its apps from the full list.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base2.BaseFragment;
import app.clean.event.AppGroup;
import util.BundleUtil;
import util.ListUtils;
import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import app.selmevio.CleanerFactory;
import app.resources.StringRes;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ActivityFileDocumentTab extends ActivityFileBaseTab {

    /**
     * The full list received through start. It feeds the All tab and is the source every extension
     * bucket is split from.
     */
    private ArrayList<AppInfo> selectedItems;

    public static void start(Activity context, List<AppInfo> items) {
        Intent intent = new Intent(context, ActivityFileDocumentTab.class);
        // The list travels through BundleUtil's store rather than Intent extras. It is cast back
        // to ArrayList when read, so callers should pass an ArrayList.
        BundleUtil.put("key_data", items);
        context.startActivity(intent);
    }

    @Override
    public Cleaner createPresenter() {
        // Type 7 is also the value onEvent filters on, so the two must change together.
        return CleanerFactory.create(7);
    }

    @Override
    protected int getTitleResId() {
        return StringRes.document_title;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        selectedItems = (ArrayList<AppInfo>) BundleUtil.get("key_data", true);
        // A list of size zero makes the activity finish and return true instead of continuing into
        // the base setup.
        if (ListUtils.getSize(selectedItems) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void initTabs(List<BaseFragment> list) {
        // The All tab is always first. Each fragment tab is added just before its title, so
        // fragments and titles are added in the same order.
        addFragmentTab("FileDocumentAll", list, selectedItems);
        addTitleTab(getResources().getString(StringRes.tab_all));
        ArrayList<AppInfo> docs = new ArrayList<>();
        ArrayList<AppInfo> excels = new ArrayList<>();
        ArrayList<AppInfo> txts = new ArrayList<>();
        ArrayList<AppInfo> pdfs = new ArrayList<>();
        ArrayList<AppInfo> ppts = new ArrayList<>();
        ArrayList<AppInfo> others = new ArrayList<>();
        for (AppInfo item : selectedItems) {
            // Paths are lowercased before matching, so Report.DOCX becomes report.docx and joins
            // docs. The first matching branch wins, and anything unmatched goes to others.
            String path = item.getPath().toLowerCase();
            if (path.endsWith(".doc") || path.endsWith(".docx")) {
                docs.add(item);
            } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
                excels.add(item);
            } else if (path.endsWith(".txt")) {
                txts.add(item);
            } else if (path.endsWith(".pdf")) {
                pdfs.add(item);
            } else if (path.endsWith(".ppt")) {
                ppts.add(item);
            } else {
                others.add(item);
            }
        }

        // A bucket gets a tab only if it holds at least one file. After All, the order is fixed:
        // Word, Excel, Txt, PDF, PPT, Other.
        if (ListUtils.getSize(docs) > 0) {
            addFragmentTab("FileDocumentWord", list, docs);
            addTitleTab(getResources().getString(StringRes.tab_word));
        }
        if (ListUtils.getSize(excels) > 0) {
            addFragmentTab("FileDocumentExcel", list, excels);
            addTitleTab(getResources().getString(StringRes.tab_excel));
        }
        if (ListUtils.getSize(txts) > 0) {
            addFragmentTab("FileDocumentTxt", list, txts);
            addTitleTab(getResources().getString(StringRes.tab_txt));
        }
        if (ListUtils.getSize(pdfs) > 0) {
            addFragmentTab("FileDocumentPdf", list, pdfs);
            addTitleTab(getResources().getString(StringRes.tab_pdf));
        }
        if (ListUtils.getSize(ppts) > 0) {
            addFragmentTab("FileDocumentPPT", list, ppts);
            addTitleTab(getResources().getString(StringRes.tab_ppt));
        }
        if (ListUtils.getSize(others) > 0) {
            addFragmentTab("FileDocumentOther", list, others);
            addTitleTab(getResources().getString(StringRes.tab_other));
        }
    }

    @Subscribe
    public void onEvent(AppGroup event) {
        // Applies only to type 7 events, and only once the list exists. The apps are removed from
        // the full list, while the bucket lists built in initTabs are separate ArrayLists that
        // this call does not touch.
        if (event.getType() == 7 && selectedItems != null) {
            AppInfoFactory.removeAllItems(selectedItems, event.getApps());
        }
    }

}
