/*
 * Renders news rows from a cursor: a title, an optional network image, a body collapsed to three
 * lines with a "show more" bar, and an optional link that opens in a browser. A line count is only
 * available after layout, so newView and bindView post a NewsRunnable. It measures the body on a
 * separate hint text view and caches the count per news_id in newsBodyLineMap. bindView uses the
 * cached count and the provider's clicked flag to choose the collapsed or the expanded layout.
 * ShowMoreListener stores the click in the provider, so a row stays expanded when its view is
 * rebound or recycled.
 */
package cn.com.valneren.tlab.menu.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.common.LruImageCache;
import cn.com.valneren.tlab.db.NewsProvider;
import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

    public class NewsCursorAdapter extends CursorAdapter {

    // news image sub folder
    public static final String NEWS_SUB_PATH  = "News/Images/";

    // Map used to store the number of news body lines of news_id
    protected Map<Integer,Integer>  newsBodyLineMap;

    /**
     * One Volley loader shared by all rows. It uses the app's request queue and the news LRU cache
     * kept under NEWS_SUB_PATH.
     */
    protected ImageLoader mImageLoader;
    protected AeonApplication mApp;
    protected NewsProvider  newsProvider;
    /**
     * Base URL for news images; each row appends its own image path.
     */
    protected String        mImageURL;

    @SuppressLint("UseSparseArrays")
    public NewsCursorAdapter(Context context, Cursor c) {
        super(context, c);
        // Uses mContext, which the super call has just set, so this line has to stay after
        // super(context, c).
        LruImageCache lruImageCache = NewsLruImageCache.instance(mContext.getApplicationContext(), NEWS_SUB_PATH);

        mApp = (AeonApplication) context.getApplicationContext();
        mImageLoader = new ImageLoader(mApp.getReqQueue(), lruImageCache);
        // String.replace removes every "api/" in the root URL, then the app's image path is
        // appended. For example, a root ending in "/api/" becomes one ending in "/".
        mImageURL = mApp.getHTTPRootURL().replace("api/", "") + mApp.getImagePath();
        newsProvider = new NewsProvider(mContext.getApplicationContext());

        newsBodyLineMap = new HashMap<>();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_news_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.newsTitleTextView = (TextView)view.findViewById(R.id.news_title);
        holder.newsPictureImageView = (NetworkImageView)view.findViewById(R.id.news_picture);
        holder.newsBodyTextView = (TextView)view.findViewById(R.id.news_body);
        holder.newsBodyHintTextView = (TextView)view.findViewById(R.id.news_body_hint);
        holder.newsMoreRL = (RelativeLayout)view.findViewById(R.id.news_more_rl);
        holder.newsDetailRL = (RelativeLayout)view.findViewById(R.id.news_detail_rl);
        holder.newsURLTextView = (TextView)view.findViewById(R.id.news_detail);
        holder.newsShowMoreTextView = (TextView)view.findViewById(R.id.news_showmore);

        // getColumnIndex() only on the first time through
        holder.newsTitleIndex = cursor.getColumnIndex("title");
        holder.newsPictureIndex = cursor.getColumnIndex("image_path");
        holder.newsBodyIndex = cursor.getColumnIndex("body");
        holder.newsURLIndex = cursor.getColumnIndex("url");
        holder.newsShowMoreClickedIndex = cursor.getColumnIndex("clicked_show_more");
        holder.newsIdIndex = cursor.getColumnIndex("news_id");

        //get newsid
        holder.newsId = cursor.getInt(holder.newsIdIndex);

        // The body goes into both the visible view and the hint view. The hint view is only
        // measured later, because getLineCount reports 0 until the view has been laid out.
        String newsBody = cursor.getString(holder.newsBodyIndex);
        final TextView newsBodyHintTextView = holder.newsBodyHintTextView;
        final TextView newsBodyTextView = holder.newsBodyTextView;
        final TextView newsShowMoreTextView = holder.newsShowMoreTextView;
        final RelativeLayout newsMoreRL = holder.newsMoreRL;
        int newsId = holder.newsId;

        newsBodyTextView.setText(newsBody);
        newsBodyHintTextView.setText(newsBody);

        // Posting puts the measurement on the UI thread's queue, so it runs after the current
        // inflation and binding have finished.
        newsBodyHintTextView.post(new NewsRunnable(newsBodyHintTextView, newsBodyTextView, newsShowMoreTextView, newsMoreRL, newsId, newsBody));

        // bindView gets the holder back through getTag. The newsId kept in the holder belongs to
        // the row the view was created for; bindView reads the id again from the cursor because
        // views are recycled for other rows.
        view.setTag(holder);  //绑定ViewHolder对象

        return view;
    }

    // find the news_id in the newsBodyLineMap
    public int findNewsBodyLines(int newsId){
        // Linear scan over the keys. It returns -1 when no count has been cached for newsId, and
        // callers read that as "not measured yet". For example, with the map {7:5}, id 7 gives 5
        // and id 8 gives -1.
        int nLines = -1; // not find

        Iterator iter = newsBodyLineMap.keySet().iterator();
        while (iter.hasNext()){
            Integer key = (Integer)iter.next();
            if (key.intValue() == newsId){
                Integer value = newsBodyLineMap.get(key);
                nLines = value.intValue();
                break;
            }
        }
        return nLines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {

            final ViewHolder holder = (ViewHolder)view.getTag();

            TextView newsTitleTextView = holder.newsTitleTextView;
            String   newsTitle = cursor.getString(holder.newsTitleIndex);

            // News Title
            if (newsTitleTextView != null && newsTitle != null) {
                newsTitleTextView.setText(newsTitle);
            }

            // News Image
            NetworkImageView newsImageView = holder.newsPictureImageView;
            String           imagePath = cursor.getString(holder.newsPictureIndex);

            if (newsImageView != null) {
                if (imagePath != null && imagePath.length() != 0) {
                    newsImageView.setVisibility(View.VISIBLE);
                    newsImageView.setDefaultImageResId(R.drawable.news_default);
                    newsImageView.setErrorImageResId(R.drawable.news_default);
                    // The URL is mImageURL plus the path, with every "." replaced by the app's
                    // image suffix. If the suffix were "_m.", the path "pic.jpg" would become
                    // "pic_m.jpg". The default image and the error image are both news_default.
                    newsImageView.setImageUrl(mImageURL+imagePath.replace(".", mApp.getImageSuffix()), mImageLoader);
                }else{
                    // Rows without an image path remove the image view from the layout instead of
                    // showing a placeholder.
                    newsImageView.setVisibility(View.GONE);
                }
            }

            RelativeLayout newsMoreRL = holder.newsMoreRL;

            // News Body

            TextView newsBodyTextView = holder.newsBodyTextView;
            TextView newsBodyHintTextView = holder.newsBodyHintTextView;
            TextView newsShowMoreTextView = holder.newsShowMoreTextView;

            String   newsBody = cursor.getString(holder.newsBodyIndex);

            int newsId = cursor.getInt(holder.newsIdIndex);
            // The clicked flag is read from the provider on each bind, so an expansion made
            // through ShowMoreListener outlasts view recycling.
            int clicked = newsProvider.getClickedShowMore(newsId);
            int nLines = findNewsBodyLines(newsId);

            // not find in map, post a runnable
            if (nLines == -1) {
                // When the body has not been measured yet, the measurement is queued. This bind
                // then takes the collapsed branch, because -1 is not greater than 3, and the
                // runnable shows the bar later if the body needs it.
                newsBodyHintTextView.post(new NewsRunnable(newsBodyHintTextView, newsBodyTextView, newsShowMoreTextView, newsMoreRL, newsId, newsBody));
            }

            // more than 3 lines
            if (nLines > 3) {
                // not clicked
                if (clicked == 0) {
                    // For example, a 5-line body that has not been expanded shows 3 lines and the
                    // bar. A new listener bound to this row's id replaces any listener left by a
                    // previous row.
                    newsBodyTextView.setMaxLines(3);
                    newsBodyTextView.setText(newsBody);
                    newsMoreRL.setVisibility(View.VISIBLE);
                    // Set Listener
                    if (newsShowMoreTextView != null) {
                        newsShowMoreTextView.setOnClickListener(new ShowMoreListener(newsBodyTextView, newsMoreRL, newsId));
                    }
                    // clicked
                } else {
                    // Already expanded: the body is allowed up to 500 lines and the bar is hidden.
                    newsBodyTextView.setMaxLines(500);
                    newsBodyTextView.setText(newsBody);
                    newsMoreRL.setVisibility(View.GONE);
                }
                // not more than 3 lines
            }else{
                // Covers both short bodies (3 lines or fewer) and bodies that have not been
                // measured yet.
                newsBodyTextView.setMaxLines(3);
                newsBodyTextView.setText(newsBody);
                newsMoreRL.setVisibility(View.GONE);
            }

            RelativeLayout newsDetailRL = holder.newsDetailRL;
            TextView   newsURLTextView = holder.newsURLTextView;
            String     newsURL = cursor.getString(holder.newsURLIndex);

            // The detail row appears only when the URL is non-empty. The listener is replaced on
            // every bind, so a recycled view opens the current row's URL.
            if (newsURLTextView != null && newsURL != null && newsURL.length()>0){
                newsURLTextView.setOnClickListener(new ShowInBrowserListener(newsURL));
                newsDetailRL.setVisibility(View.VISIBLE);
            }else{
                newsDetailRL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the stored URL with an ACTION_VIEW intent, started from the adapter's context.
     */
    class ShowInBrowserListener implements View.OnClickListener {
        private String mURL;

        public ShowInBrowserListener(String url){
            mURL = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mURL));
            mContext.startActivity(intent);
        }
    }

    /**
     * Expands one row in place. The id and the views are captured when the listener is attached.
     */
    class ShowMoreListener implements View.OnClickListener {
        private TextView newsBodyTextView;
        private RelativeLayout  newsMoreRL;
        private int newsId;

        public ShowMoreListener(TextView newsBodyTextView, RelativeLayout newsMoreRL, int newsId){
            this.newsBodyTextView = newsBodyTextView;
            this.newsMoreRL = newsMoreRL;
            this.newsId = newsId;
        }

        @Override
        public void onClick(View v) {
            // update the news item status to show more
            newsProvider.updateClickedShowMore(newsId, 1);
            newsBodyTextView.setMaxLines(500);
            newsMoreRL.setVisibility(View.GONE);
        }
    }

    /**
     * Deferred measurement for one row. It records the body's line count once per news id, then
     * applies the collapsed or expanded state to the views it captured.
     */
    class NewsRunnable implements Runnable {
        private int   newsBodyLines;
        private int   newsId;
        private TextView newsBodyHintTextView;
        private TextView newsBodyTextView;
        private TextView newsShowMoreTextView;
        private String newsBody;
        private RelativeLayout newsMoreRL;

        public NewsRunnable(TextView newsBodyHintTextView, TextView newsBodyTextView, TextView newsShowMoreTextView, RelativeLayout newsMoreRL, int newsId, String newsBody){
            this.newsBodyHintTextView = newsBodyHintTextView;
            this.newsBodyTextView = newsBodyTextView;
            this.newsShowMoreTextView = newsShowMoreTextView;
            this.newsMoreRL = newsMoreRL;
            this.newsId = newsId;
            this.newsBody = newsBody;
            this.newsBodyLines = -1;
        }

        @Override
        public void run() {
            newsBodyHintTextView.setText(newsBody);

            // The count is taken from the hint view, which has just been given the full body text.
            newsBodyLines = newsBodyHintTextView.getLineCount();

            if (newsBodyLines >= 0) {
                // Only the first count for an id is stored; later runnables for the same id leave
                // the cached value unchanged.
                int nLines = findNewsBodyLines(newsId);
                if (nLines == -1) {
                    newsBodyLineMap.put(newsId, newsBodyLines);
                }
            }
            // more than 3 lines
            if (newsBodyLines > 3) {
                // clicked, show the whole body
                if (newsProvider.getClickedShowMore(newsId) == 1){
                    // The provider is checked again at run time, because the user may have
                    // expanded the row between post and run.
                    newsBodyTextView.setMaxLines(500);
                    newsMoreRL.setVisibility(View.GONE);
                }else{
                    // not clicked, set newsMoreRL visible
                    newsBodyTextView.setMaxLines(3);
                    newsBodyTextView.setText(newsBody);
                    newsMoreRL.setVisibility(View.VISIBLE);
                    // Set Listener
                    if (newsShowMoreTextView != null) {
                        newsShowMoreTextView.setOnClickListener(new ShowMoreListener(newsBodyTextView, newsMoreRL, newsId));
                    }
                }
            }else{
                // not more than 3 lines, set newsMoreRL gone
                newsMoreRL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Per-view cache of child views and cursor column indexes. newView fills the indexes once and
     * bindView reuses them for each row.
     */
    public final class ViewHolder {
        public TextView             newsTitleTextView;
        public int                  newsTitleIndex;

        public NetworkImageView     newsPictureImageView;
        public int                  newsPictureIndex;

        public TextView             newsBodyTextView;
        public TextView             newsBodyHintTextView;
        public int                  newsBodyIndex;

        public RelativeLayout       newsMoreRL;
        public RelativeLayout       newsDetailRL;
        public TextView             newsURLTextView;
        public TextView             newsShowMoreTextView;
        public int                  newsURLIndex;

        public int                  newsShowMoreClickedIndex;
        public int                  newsIdIndex;
        public int                  newsId;
    }

}
