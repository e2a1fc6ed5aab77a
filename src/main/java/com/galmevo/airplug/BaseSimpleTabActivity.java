/*
 * Base for screens that show one tab per child activity, with a custom indicator view per tab.
 * onCreate reads the extras, sets the viewpager layout and calls initOrRefreshData, finishing if
 * it returns false. initPages then builds a tab from the class, icon and title at the same index
 * of the three subclass arrays. Tab changes map the tab id back to that index, recolor every
 * indicator and call the tabChanged hook. Subclasses also supply refreshTitle, run on each
 * onStart.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.FreeTintImageViewLib;

public abstract class BaseSimpleTabActivity extends BaseTabActivity {
    protected int handle;
    protected Bundle extra;
    protected int imgPadding;
    protected int fontColor;
    protected int fontFocusColor;
    /**
     * One holder per tab, in the same order as getChildPages; null until initPages runs, which the
     * color methods check.
     */
    protected TabwidgetHolder holdes[];

    public class TabwidgetHolder{
        View content;
        TextView tabwidget_title;
        FreeTintImageViewLib img_line;
        public void initHolderView(View content) {
            this.content = content;
            tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
            img_line = (FreeTintImageViewLib) content.findViewById(R.id.ImageView_tabwidget_line);
            // getColorStateList is called here during initPages, so an override must not depend on
            // state set later.
            img_line.setColorStateList(getColorStateList());
            View line = content.findViewById(R.id.View_tab_line);
            line.setVisibility(View.GONE);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opaque white marks the selected tab's title; unselected titles use trans_font_light.
        fontFocusColor = 0xffffffff;
        fontColor = getResources().getColor(R.color.trans_font_light);
        // Padding of 2 dp around each tab icon, converted to pixels for this screen.
        imgPadding = ScreenUtil.dp2px(this, 2.0F);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        // Returning false finishes the activity before any tab is built.
        if (initOrRefreshData() == false) {
            finish();
            return;
        }
        initPages();
        initOrRefreshUi();
    }

    protected boolean initOrRefreshData() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshTitle();
    }

    protected abstract void refreshTitle();

    protected void getExtraData(){
        extra = getIntent().getExtras();
        if (extra == null) {
            // A missing extras bundle becomes empty, so handle defaults to 0.
            extra = new Bundle();
        }
        handle = extra.getInt("handle");
        // This bundle is copied into every child intent, so each child receives ShowTitle = false.
        extra.putBoolean("ShowTitle", false);
    }

    private void initPages(){
        Class[] childPages = getChildPages();
        int icons[] = getChildPageIcons();
        int titles[] = getChildPageDesc();
        LayoutInflater inflater = LayoutInflater.from(this);
        // icons and titles must each hold at least childPages.length entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        holdes = new TabwidgetHolder[childPages.length];
        tabHost.setup();
        for(int i=0; i<childPages.length; i++){
            Intent intent = new Intent(this, childPages[i]);
            intent.putExtras(extra);
            View tabView = inflater.inflate(R.layout.tabwidget, null);
            TabwidgetHolder holder = new TabwidgetHolder();
            holder.initHolderView(tabView);
            holder.tabwidget_title.setText(getString(titles[i]));
            holder.img_line.setImageResource(icons[i]);
            holdes[i] = holder;
            // The title string is also the tab id; onTabChanged uses it to find the index.
            tabHost.addTab(tabHost.newTabSpec(getString(titles[i])).setIndicator(tabView).setContent(intent));
        }

        tabHost.setOnTabChangedListener(onTabChangeListener);
        tabHost.setCurrentTab(0);
        String title = getString(titles[0]);
        // Calling the listener directly highlights the first tab even when setCurrentTab(0) fires
        // no change because tab 0 is already current.
        onTabChangeListener.onTabChanged(title);

    }

    private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            int titles[] = getChildPageDesc();
            for (int i = 0; i < titles.length; i++) {
                // With duplicate titles the first matching index wins; an unknown id leaves the
                // highlight unchanged.
                if (tabId.equals(getString(titles[i]))) {
                    selectedTabItem(i);
                    tabChanged(tabId, i);
                    break;
                }
            }
        }
    };

    // 重载此函数代替OnTabChangeListener::onTabChanged函数的功能
    protected void tabChanged(String tabId, int idx){}

    private void selectedTabItem(int idx){
        if (holdes != null) {
            clearAllTabFilter();
            setTabFilter(fontFocusColor, idx);
        }
    }

    // 直接设置children的背景色
    protected void setTabItemBackgroundColor(int color){
        if(holdes != null){
            for (TabwidgetHolder hd : holdes){
                hd.content.setBackgroundColor(color);
            }
        }
    }

    protected void setTabFilter(int color, int idx){
        if(holdes != null){
            // The icon is marked selected only when the color is the focus color.
            holdes[idx].img_line.setSelected(color == fontFocusColor);
            holdes[idx].tabwidget_title.setTextColor(color);
        }
    }

    protected void clearAllTabFilter(){
        setAllTabFilter(fontColor);
    }

    protected void setAllTabFilter(int color){
        if (holdes != null){
            for (TabwidgetHolder hd : holdes) {
                hd.img_line.setSelected(false);
                hd.tabwidget_title.setTextColor(color);
            }
        }
    }

    protected abstract Class[] getChildPages();

    protected abstract int[] getChildPageIcons();

    protected abstract int[] getChildPageDesc();

    protected void initOrRefreshUi(){

    }

    /**
     * 设置图标切换色。该函数在{@code initHolderView}里调用
     * @return null 或者 指定的ColorStateList
     */
    protected ColorStateList getColorStateList(){
        return null;
    }
}
