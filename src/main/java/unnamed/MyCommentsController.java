/*
 * Drives a pull-to-refresh list of the user's own comments. The nested loader fetches a page from
 * the comment-list path and reports totalCount and the comments array to the base list controller.
 * onData then retitles the activity with the total and switches to the empty layout when the
 * adapter holds no rows. Rows are filled through bindCommentView, which stores each comment as the
 * view's tag so the shared click listener can read it back and open the book detail. The adapter
 * receives this controller in the constructor, before the first load can deliver data.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;

import unnamed.CommentListData.CommentItem2;

public class MyCommentsController extends PullRefreshListController<CommentListData, CommentItem2, ListView>{
    
    /**
     * Maps a CommentListData response onto the generic list loader: totalCount is the overall
     * count and comments holds the items of the current page.
     */
    static class MyCommentsLoader extends ListLoader<CommentListData, CommentItem2> {

        protected MyCommentsLoader(Activity activity, ArrayAdapter<CommentItem2> adapter) {
            super(activity, adapter);
        }
        @Override
        protected int parseTotal(CommentListData data) {
            return data.totalCount;
        }

        @Override
        protected CommentItem2[] parseItems(CommentListData data) {
            return data.comments;
        }

        @Override
        protected String getPath() {
            return "/sns/myCommentList.do";
        }

        @Override
        protected String getCachePath() {
            return null;
        }

        @Override
        protected Class<CommentListData> getDataClass() {
            return CommentListData.class;
        }
        
    }

    public MyCommentsController(Activity activity,
            PullToRefreshAdapterViewBase<ListView> refreshList,
            ItemListAdapter adapter) {
        super(activity, refreshList, adapter);
        // The adapter is given this controller through setDataManager right after the base
        // constructor has run, so it holds the reference before any response arrives.
        adapter.setDataManager(this);
    }


    /**
     * One listener is shared by every clickable row. It reads the comment from the tag set in
     * bindCommentView and opens the book detail only when both the comment and its book exist.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            CommentItem2 comment = (CommentItem2)v.getTag();
            if (comment != null && comment.book != null) {
                BaseMallLoader.openBookDetail(activity, 580, comment.book.id);
            }
        }
    };
    
    @Override
    public DataLoader<CommentListData> getLoader() {
        // A new loader is built on each call, bound to the same activity and adapter.
        return new MyCommentsLoader(activity, adapter);
    }

    /**
     * The single-argument Html.fromHtml is deprecated on newer platform levels, which is why the
     * warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onData(CommentListData data) {
        super.onData(data);
        if (data != null) {
            // The title string resource is formatted with totalCount and then parsed as HTML, so
            // markup in the resource is rendered in the title. A null response leaves the title
            // untouched.
            activity.setTitle(Html.fromHtml(activity.getString(R.string.user_comments_title_with_num, data.totalCount)));
        }
        
        // 数据量为0时，显示空数据布局
        if (adapter != null && adapter.getCount() == 0) {
            // This check follows super.onData, so getCount sees the adapter after the base class
            // has handled this response; it also runs when data is null.
            showNoDataView();
        }
    }
    
    @Override
    protected int getContentLayoutId() {
        return R.id.rl_comments_content_layout;
    }
    
    @Override
    protected void showNoMoreData() {
        ReaderUtils.showToast(R.string.user_comments_no_more_data);
    }

    @Override
    protected int getNoDataLayoutId() {
        return R.layout.user_comments_empty;
    }
    
    /**
     * Fills one possibly recycled row from a comment. Every branch sets visibility and the click
     * listener explicitly, because the view may still carry state from the comment it showed
     * before.
     */
    public void bindCommentView(View itemView, CommentItem2 comment){
        // The tag is set first because itemClickListener reads the comment back from it.
        itemView.setTag(comment);
        EmojiUtils.normalizeItem(comment);
        String dateString = "";
        // gmtModified is parsed with secondFormat and re-formatted with dateFormat. Any exception,
        // including one from a null or malformed timestamp, leaves dateString as the empty string
        // it started with.
        try {
            dateString = DateFormatter.dateFormat.format(DateFormatter.secondFormat
                    .parse(comment.gmtModified));
        } catch (Exception e) {
        }
        TextView commentSubmitTime = (TextView)itemView.findViewById(R.id.tv_submit_time);
        if (dateString != null){
            commentSubmitTime.setText(dateString);
            commentSubmitTime.setVisibility(View.VISIBLE);
        }
        else{
            commentSubmitTime.setVisibility(View.GONE);
        }
        TextView commentLikeCount = (TextView)itemView.findViewById(R.id.tv_like_count);
        commentLikeCount.setText(String.valueOf(comment.count));
        ImageView arrowView = (ImageView)itemView.findViewById(R.id.iv_comment_arrow);
        TextView bookName = (TextView)itemView.findViewById(R.id.tv_book_name);
        TextView bookAuthor = (TextView)itemView.findViewById(R.id.tv_book_author);
        TextView bookStatusInvalidWarning = (TextView)itemView.findViewById(R.id.tv_book_status_invalid_warning);
        TextView bookDeletedName = (TextView)itemView.findViewById(R.id.tv_book_deleted_name);
        // The book block is shown only when a book exists, has a non-empty name and is not
        // auction-closed. Every other case falls to the deleted-book layout below.
        if(comment.book != null && !TextUtils.isEmpty(comment.book.name) && !comment.book.isAuctionClosed()){
            bookName.setText(activity.getString(R.string.user_comment_book_name, Html.fromHtml(comment.book.name)));
            bookName.setVisibility(View.VISIBLE);
            bookAuthor.setText(Html.fromHtml(comment.book.author));
            bookAuthor.setVisibility(View.VISIBLE);
            bookDeletedName.setVisibility(View.GONE);
            // A shown book is clickable only when it is not auction-pending and options are
            // allowed. Pending books get the off-shelf warning and the rest get the PC-only
            // warning, both without an arrow or a click listener.
            if (!comment.book.isAuctionPending() && comment.book.isOptionAllowed()){
                arrowView.setVisibility(View.VISIBLE);
                bookStatusInvalidWarning.setVisibility(View.GONE);
                itemView.setOnClickListener(itemClickListener);
            }
            else{
                arrowView.setVisibility(View.GONE);
                if (comment.book.isAuctionPending()){
                    bookStatusInvalidWarning.setText(activity.getString(R.string.book_off_shelve_warning));
                }
                else{
                    bookStatusInvalidWarning.setText(activity.getString(R.string.book_pc_only_warning));
                }
                bookStatusInvalidWarning.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(null);
            }
        }
        else{
            bookName.setVisibility(View.GONE);
            bookAuthor.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            bookStatusInvalidWarning.setText(activity.getString(R.string.book_deleted_warning));
            bookStatusInvalidWarning.setVisibility(View.VISIBLE);
            bookDeletedName.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(null);
        }
        TextView myComment = (TextView)itemView.findViewById(R.id.tv_my_comment);
        if (!TextUtils.isEmpty(comment.content)){
            myComment.setText(comment.content);
            myComment.setVisibility(View.VISIBLE);
        }
        else{
            myComment.setVisibility(View.GONE);
        }
        RelativeLayout referredCommentContainer = (RelativeLayout)itemView.findViewById(R.id.rl_referred_comment_container);
        // The quoted comment appears only for a parentId of zero or more together with a non-empty
        // recContent; otherwise the whole container is hidden.
        if (comment.parentId >= 0 && !TextUtils.isEmpty(comment.recContent)){
            referredCommentContainer.setVisibility(View.VISIBLE);
            TextView referredComment = (TextView)itemView.findViewById(R.id.tv_referred_comment);
            TextView referredDesp = (TextView)itemView.findViewById(R.id.tv_referred_desp);
            referredComment.setText(comment.recContent);
            String recNick = comment.recUserNick;
            // A null or empty nickname is replaced by a fixed default nickname before it goes into
            // the HTML-formatted description.
            if (recNick == null || recNick.equals("")){
                recNick = "纸大大";
            }
            referredDesp.setText(Html.fromHtml(activity.getString(R.string.user_comment_referred_desp, recNick)));
        }
        else{
            referredCommentContainer.setVisibility(View.GONE);
        }
    }
    
}
