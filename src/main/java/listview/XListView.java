/*
 * A ListView that asks its listener for the next page whenever the last row, footer included, is
 * on screen. A load starts only when paging is enabled, the last page was full and no load is
 * pending. When a page arrives, the owner must call stopLoadMore and setResultSize; setResultSize
 * updates the footer text. The header has zero height, and the refresh methods do nothing.
 */
package listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分页列表: 设置监听后自动加载第一页, 滑到底部且上一页已满时加载下一页
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public Header mHeaderView;
    public Footer mFooterView;

    private IXListViewListener mListener;
    private boolean mPullLoad;
    private boolean mLoading;
    private boolean mMore = true;
    private int mPageSize;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new Header(context);
        mFooterView = new Footer(context);
        addHeaderView(mHeaderView, null, false);
        addFooterView(mFooterView, null, false);
        setOnScrollListener(this);
    }

    /**
     * The first page is requested here at once, but only if setPullLoadEnable(true) was called
     * earlier; otherwise it waits for a scroll to the bottom.
     */
    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
        loadMore();
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    /** 不提供下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    /**
     * @param lastPageCount 最后一页的条数
     * @param totalCount    已加载的总条数
     */
    public void setResultSize(int lastPageCount, int totalCount) {
        // The largest page seen so far is taken as the page size. For example, pages of 10 and
        // then 3 keep mPageSize at 10: after the 3, mMore is false and the footer shows textEnd. A
        // count of 0 always stops further loading.
        mPageSize = Math.max(mPageSize, lastPageCount);
        mMore = lastPageCount > 0 && lastPageCount == mPageSize;
        if (totalCount == 0) {
            mFooterView.setText(mFooterView.textNull);
        } else if (mMore) {
            mFooterView.setText("上拉加载更多");
        } else {
            mFooterView.setText(mFooterView.textEnd);
        }
    }

    private void loadMore() {
        // mMore starts true so the first request can run. mLoading blocks repeated requests while
        // a page is pending, until stopLoadMore clears it.
        if (mPullLoad && mMore && !mLoading && mListener != null) {
            mLoading = true;
            mFooterView.setText("加载中...");
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and the footer, so the condition holds once the
        // footer is visible, or whenever every row fits on screen.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    public static class Header extends View {

        public Header(Context context) {
            super(context);
            setHeader(0);
        }

        public void setHeader(int height) {
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }
    }

    public static class Footer extends TextView {

        private String textNull = "";
        private String textEnd = "";

        public Footer(Context context) {
            super(context);
            // 15 dp converted to pixels; at a display density of 2 this is 30 pixels on each side.
            int padding = (int) (15 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setGravity(Gravity.CENTER);
        }

        public void setTextNull(String text) {
            textNull = text;
        }

        public void setTextEnd(String text) {
            textEnd = text;
        }
    }
}
