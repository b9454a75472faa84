/*
 * Builds the side menu. When its view is created it makes eight rows, each pairing a MainActivity
 * view code with a title and icon, and shows them through DrawerListAdapter. A row click looks up
 * that row's item and passes its view code, not the list position, to the host's
 * NavigationDrawerCallbacks. The callback reference lives from onAttach to onDetach, and
 * adapterNotify lets the host redraw the rows after its own state changes.
 */
package cn.com.valneren.tlab.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.valneren.tlab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单：列出八个画面，点击一行时把该行的画面代码交给Activity。
 * 退出登录按钮的onClick（LoginOffClick）由MainActivity处理。
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * 持有本Fragment的Activity必须实现此接口。
     */
    public interface NavigationDrawerCallbacks {
        /**
         * The fragment passes a MainActivity.VIEW_* code here, whatever the parameter is called.
         */
        void onNavigationItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerListAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException at attach time when the host does not implement
        // the interface, rather than on the first click.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView listView = (ListView) view.findViewById(R.id.drawer_list);

        // A new adapter is built each time the view is created, so titles and icons are resolved
        // again after the view is recreated.
        mAdapter = new DrawerListAdapter(getActivity(), createItems());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null after onDetach, so a click arriving then is dropped.
                if (mCallbacks != null) {
                    mCallbacks.onNavigationItemSelected(mAdapter.getItem(position).getViewType());
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * 重新绑定各行，更新选中行和新件数。
     */
    public void adapterNotify() {
        // Null until onCreateView has run, so calls before that do nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private List<DrawerListItem> createItems() {
        // List order is menu order; for example, position 4 maps to VIEW_STORE.
        List<DrawerListItem> items = new ArrayList<DrawerListItem>();
        items.add(createItem(MainActivity.VIEW_COUPON, R.string.titlebar_coupon_list_title, R.drawable.couponclass1));
        items.add(createItem(MainActivity.VIEW_COUPON_HISTORY, R.string.menu_title_coupon_history, R.drawable.hotcoupon_used));
        items.add(createItem(MainActivity.VIEW_NEWS, R.string.titlebar_news_title, R.drawable.news_default));
        items.add(createItem(MainActivity.VIEW_CAMPAIGN, R.string.titlebar_campaign_title, R.drawable.gift));
        items.add(createItem(MainActivity.VIEW_STORE, R.string.titlebar_door_list_title, R.drawable.icon_gcoding));
        items.add(createItem(MainActivity.VIEW_USER, R.string.titlebar_perinfo_title, R.drawable.perinfo_leftbtn_normal));
        items.add(createItem(MainActivity.VIEW_INTRO, R.string.menu_title_intro, R.drawable.ic_launcher));
        items.add(createItem(MainActivity.VIEW_OTHER, R.string.titlebar_other_title, R.drawable.titlebar_menu));
        return items;
    }

    private DrawerListItem createItem(int viewType, int titleResId, int iconResId) {
        // getString and getResources need the fragment attached, which holds here because this
        // runs from onCreateView.
        return new DrawerListItem(viewType, getString(titleResId), getResources().getDrawable(iconResId));
    }
}
