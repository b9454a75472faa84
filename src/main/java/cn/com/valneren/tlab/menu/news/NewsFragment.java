/*
 * Shows the news list for the news content URI, newest update first, and keeps it in step with the
 * server. initData, pull-to-refresh, the retry button and list reload each fall back to a Volley
 * news request. Its success listener hands the JSON to ResponseNewsTask, which parses it and
 * stores the news and the latest update date off the main thread, then refreshes the no-data hint.
 * mDataCount and isOnBottomLoading are shared between these paths and the scroll listener that
 * loads further pages.
 */
package cn.com.valneren.tlab.menu.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APINews;
import cn.com.valneren.tlab.common.ListBaseFragment;
import cn.com.valneren.tlab.common.RefreshableView;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.NewsProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executors;

public class NewsFragment extends ListBaseFragment {

    private RelativeLayout mConnErrorRL;
    private RelativeLayout mBodyRL;

    public NewsFragment() {
        super(AeonDB.News.NEWS_URI);
    }

    @Override
    public void showFragment() {
        // Passes to the base class only once onCreateView has created the view; before that the
        // call does nothing.
        if (mView != null) {
            super.showFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.menu_news, container, false);

        super.setTitleBar(R.string.titlebar_news_title);
        super.showNotify();

        mConnErrorRL = (RelativeLayout)mView.findViewById(R.id.conn_error_rl);
        mBodyRL = (RelativeLayout)mView.findViewById(R.id.body_rl);

        // Set ListView Cursor
        NewsCursorAdapter listAdapter = new NewsCursorAdapter(getActivity(), null);
        setAdapter(listAdapter);
        // The adapter starts with no cursor. There is no selection filter, and rows are sorted by
        // update_data_str, newest first.
        setSelection(null, null, "update_data_str desc");

        setListView();

        // Load Data
        LoadDataTask loadDataTask = new LoadDataTask();
        // A new cached thread pool is created for this task, so it does not wait in AsyncTask's
        // default serial queue.
        loadDataTask.executeOnExecutor(Executors.newCachedThreadPool());

        return mView;
    }

    @Override
    public void initData(){
        NewsProvider newsProvider = new NewsProvider(getActivity());
        // Clears every stored "show more" click whenever data is initialized, so all bodies start
        // collapsed again.
        newsProvider.resetClickedShowMoreStatus();

        // get news list count
        int nRet = newsProvider.getCount();
        mDataCount = nRet;

        if (UtilCheck.networkIsOK(getActivity())) {
            boolean bSuccess = false;

            // On the first entry, refreshing is skipped: mFirstEnter becomes false, bSuccess stays
            // false, and the request goes out directly. On later entries the pull-to-refresh path
            // is tried first, and the direct request is made only if it returns false.
            if (!mFirstEnter){ // not first enter
                mRefreshableView.setNoData(false);

                bSuccess = mRefreshableView.refreshingListView();
            }else{
                mFirstEnter = false;
            }

            if (!bSuccess) {
                UtilVolley uv = new UtilVolley(getActivity().getApplicationContext());
                uv.requestNews(newsSuccessListener(), newsErrorListener());
            }

        }else { // connect error
            // Offline with an empty news table, the connection-error panel replaces the list.
            // Offline with stored rows, the list is left as it is.
            if (nRet == 0) {
                mConnErrorRL.setVisibility(View.VISIBLE);
                mBodyRL.setVisibility(View.GONE);
            }
        }
    }

    public void ConnectCheckClick(View v) {
        // The error panel is hidden only when the network is back; otherwise a toast is shown and
        // the panel stays.
        if (UtilCheck.networkIsOK(getActivity())) {
            mConnErrorRL.setVisibility(View.GONE);
            mBodyRL.setVisibility(View.VISIBLE);

            UtilVolley uv = new UtilVolley(getActivity().getApplicationContext());
            uv.requestNews(newsSuccessListener(), newsErrorListener());
        }else{
            Toast.makeText(getActivity(), R.string.connect_error_text, Toast.LENGTH_SHORT).show();
        }
    }

    // reload list view data
    public void loadListViewData(View v) {
        if (UtilCheck.networkIsOK(getActivity())) {
            boolean bSuccess = mRefreshableView.refreshingListView();

            // Same fallback as initData: a direct request only when refreshingListView returns
            // false.
            if (!bSuccess) { // connect to server
                UtilVolley uv = new UtilVolley(getActivity().getApplicationContext());
                uv.requestNews(newsSuccessListener(), newsErrorListener());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewsFragment"); //统计页面
    }

    @Override
    public void setListView(){
        super.setListView();

        mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the bottom-loading flag, so paging can start again after new
                // data arrives.
                isOnBottomLoading = false;

                // get local news update time from user table
                String strUpdateTime = new UserProvider(
                        getActivity()).getNewsUpdate();
                // Shows the locally stored news update time in the refresh header.
                mRefreshableView.setUpdatTime(strUpdateTime);

                UtilVolley uv = new UtilVolley(getActivity().getApplicationContext());
                uv.requestNews(newsSuccessListener(), newsErrorListener());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Fires when the list has scrolled off the top and its last item is visible. For
                // example, first 5 + visible 5 == total 10. If total equals mDataCount, every
                // stored row is already shown and the flag blocks paging. Otherwise the footer is
                // added and one LoadMoreAsyncTask starts, and the flag stops further starts until
                // it is reset.
                if (firstVisibleItem > 0 && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount) {

                    // When Last All Items, Top Refresh Only.
                    if (totalItemCount == mDataCount) {
                        isOnBottomLoading = true;
                    }

                    if (!isOnBottomLoading) {
                        isOnBottomLoading = true;
                        mListView.addFooterView(footerLayout);

                        LoadMoreAsyncTask loadMoreAsyncTask = new LoadMoreAsyncTask();
                        loadMoreAsyncTask.execute();
                    }
                }
            }
        });
    }

    // News Update Success Response
    private Response.Listener<String> newsSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The refresh indicator stops before parsing begins, whatever the parse result.
                mRefreshableView.finishRefreshing();

                // response data parse and loading to news table
                ResponseNewsTask responseNewsTask = new ResponseNewsTask();
                // Parsing and database writes run on a new pool so they stay off the UI thread.
                responseNewsTask.executeOnExecutor(Executors.newCachedThreadPool(), response);
            }
        };
    }

    // News Update Error Response
    private Response.ErrorListener newsErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.e("newsErrorListener: "+error.getMessage());

                mRefreshableView.finishRefreshing();

                // After a failed request, an empty table switches the list to the no-data hint
                // with the progress bar hidden.
                int nRet = new NewsProvider(getActivity()).getCount();
                if (nRet == 0) {
                    mRefreshableView.setNoData(true);
                    mRefreshableView.setHintText(R.string.listview_hint_no_data);
                    mRefreshableView.setHintProgressBarVisibility(View.GONE);
                }
            }
        };
    }

    // Parse news data from restful API
    class ResponseNewsTask extends AsyncTask<String, Integer, APINews> {

        @Override
        protected APINews doInBackground(String... params) {
            APINews newsInfo = null;
            // A null response skips parsing and returns null. onPostExecute then skips the status
            // check but still recounts the rows.
            if (params[0] != null) {
                newsInfo = new APINews();
                newsInfo.parseJson(params[0]);
                if (newsInfo.getStatus() == APIBase.STATUS_SUCCESS
                        && newsInfo.getNewsInfoList().size() > 0) {
                    // Only a successful, non-empty response writes anything. mPageCount goes back
                    // to 1, and the stored max update date and the news rows are updated.
                    mPageCount = 1;

                    // update max news date in user table
                    UserProvider up = new UserProvider(getActivity());
                    up.updateMaxNews(newsInfo.getMaxUpdate());

                    NewsProvider npProvider = new NewsProvider(
                            getActivity());
                    npProvider.addNewsList(newsInfo.getNewsInfoList());
                }
            }
            return newsInfo;
        }

        @Override
        protected void onPostExecute(APINews newsInfo) {
            if (newsInfo != null) {
                // A relogin status sends the user to login with the server's messages.
                if (newsInfo.getStatus() == APIBase.STATUS_RELOGIN) {
                    moveToLogin(
                            getActivity(),
                            newsInfo.getMessages()
                    );
                }

            }

            int nRet = new NewsProvider(getActivity()).getCount();
            // The recount updates mDataCount, which the scroll listener compares with the list
            // size to stop paging.
            mDataCount = nRet;
            if (nRet == 0) {
                mRefreshableView.setNoData(true);
                mRefreshableView
                        .setHintText(R.string.listview_hint_no_data);
                mRefreshableView.setHintProgressBarVisibility(View.GONE);
            }
        }
    }
}
