/*
 * Loads one book's detail data through a loader built from either a book object or an id, and
 * fills a detail screen from it. onData derives bookKey and binds the header, price, score,
 * description, tags, rotating recommendation cards and comment previews. It then sets the read,
 * buy, borrow, add-to-shelf and share buttons from the book's type, price and authorize fields and
 * from the user's stored copy. One click listener routes the action views, going through
 * LoginHelper where login is needed; reading either shelves a stored book or starts a download
 * whose progress arrives through a callback filtered by bookKey and user. An event-bus subscriber
 * refreshes the buttons or reloads the page, or records that work in pendingEventState for onStart
 * while the activity is paused.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.ui.activity.BookCommentsActivity;
import com.taobao.reader.reader.widget.BookCoverView;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.mall.activity.BaseMallActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.BookTagBooksActivity;
import com.taobao.reader.widget.CircleProgressBar;
import com.taobao.reader.widget.CustomProgressBar;
import com.taobao.reader.widget.CustomRelativeLayout;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookDetailController extends BaseMallManager<BookDetailData> {
    /**
     * Last loaded detail model. It stays null until onData succeeds, and most handlers and
     * callbacks return early while it is null, so clicks other than go-home do nothing before data
     * arrives.
     */
    private BookDetailData detailData;

    private long bookId;
    private BaseDataDO.BookInfo bookInfo;
    private List<CommentViewHolder> commentItems;
    private CommentLoader commentModel;
    private CommentReplyHandler commentReplyListener;

    private LoginHelper loginManager;

    private DescriptionExpander descriptionExpander;
    /**
     * Index of the first recommended book that the next refresh click shows. bindRecommendBooks
     * advances it as it rotates through groupBooks.
     */
    private int recommendStart;

    private BuyBookDialog buyDialog;
    private ShareDialog shareDialog;
    /**
     * Key under which the book is stored and downloaded. onData sets it to the id with a "th"
     * prefix for mapped charge types 3, 4 and 6, and to the bare id otherwise. Download callbacks
     * and database lookups match on it.
     */
    private String bookKey;
    private BookInfoLayoutHelper layoutHelper;

    private BookEventSubscriber eventSubscriber;
    /**
     * False until updateActionButtons has run once. It limits the button-view tracking calls to
     * the first time the buttons are shown.
     */
    private boolean actionsShown;
    /**
     * One view per card slot in the recommendation row. setupRecommendCards fills it, and
     * bindRecommendBooks indexes it directly.
     */
    private View[] recommendCards;
    /**
     * Set by onReadClick just before a download starts and cleared by the failure callback, so
     * that callback only acts for downloads this screen asked for.
     */
    private boolean waitingForDownload;
    /**
     * Written by BookEventSubscriber while the activity is paused and read in onStart.
     */
    private int pendingEventState = 0; // 0保持不变; 1更新界面; 2刷新整页;

    /**
     * A null bookInfo leaves the controller unwired: no views are reset, no listeners are set and
     * no subscriber is registered. getLoader then returns null because bookId stays 0.
     */
    public BookDetailController(Activity activity, BaseDataDO.BookInfo bookInfo) {
        super(activity);
        if (bookInfo != null) {
            this.bookInfo = bookInfo;
            this.bookId = bookInfo.id;

            initViews();
        }
    }

    /**
     * Only a positive id wires the views. The loader then fetches by id, since bookInfo stays
     * null.
     */
    public BookDetailController(Activity activity, long bookId) {
        super(activity);
        if (bookId > 0) {
            this.bookId = bookId;

            initViews();
        }
    }

    /**
     * Puts the views into their loading state and hooks up the download callback and the event
     * subscriber. It then attaches the shared actionClickListener to each action view that exists,
     * builds the recommendation cards and installs the info-block layout helper. The subscriber
     * registered here is unregistered in reload.
     */
    private void initViews() {
        resetViews();
        setDownloadListener(detailDownloadListener);

        eventSubscriber = new BookEventSubscriber();
        EventBus.getDefault().register(eventSubscriber);

        View actionShareView = findView(R.id.iv_mall_share);
        if (actionShareView != null) {
            actionShareView.setOnClickListener(actionClickListener);
        }
        View actionBuyView = findView(R.id.tv_mall_buy);
        if (actionBuyView != null) {
            actionBuyView.setOnClickListener(actionClickListener);
        }
        View actionBorrowView = findView(R.id.tv_mall_borrow);
        if (actionBorrowView != null) {
            actionBorrowView.setOnClickListener(actionClickListener);
        }
        View actionAddShelfView = findView(R.id.tv_mall_add_shelf);
        if (actionAddShelfView != null) {
            actionAddShelfView.setOnClickListener(actionClickListener);
        }
        View actionGohomeView = findView(R.id.iv_mall_gohome);
        if (actionGohomeView != null) {
            actionGohomeView.setOnClickListener(actionClickListener);
        }
        View actionReadView = findView(R.id.tv_mall_book_read);
        if (actionReadView != null) {
            actionReadView.setOnClickListener(actionClickListener);
        }
        View actionDownloadView = findView(R.id.mall_detail_download_container);
        if (actionDownloadView != null) {
            actionDownloadView.setOnClickListener(actionClickListener);
        }

        // The cover and the mask over it also go through actionClickListener: the cover starts
        // reading and the mask cancels a running download.
        View actionBookCoverView = findView(R.id.iv_mall_bookcover);
        if (actionBookCoverView != null) {
            actionBookCoverView.setOnClickListener(actionClickListener);
        }
        View actionBookCPBMaskView = findView(R.id.mall_detail_cpb_download_mask);
        if (actionBookCPBMaskView != null) {
            actionBookCPBMaskView.setOnClickListener(actionClickListener);
        }

        View actionCommentView = findView(R.id.tv_mall_comment);
        if (actionCommentView != null) {
            actionCommentView.setOnClickListener(actionClickListener);
        }

        View actionChapterView = findView(R.id.rl_mall_chapter);
        if (actionChapterView != null) {
            actionChapterView.setOnClickListener(actionClickListener);
        }

        View actionRefreshView = findView(R.id.tv_mall_recommend_refresh);
        if (actionRefreshView != null) {
            actionRefreshView.setOnClickListener(actionClickListener);
        }

        // Cards must exist before any bind, because bindRecommendBooks indexes recommendCards
        // without creating it.
        setupRecommendCards();

        CustomRelativeLayout rl = (CustomRelativeLayout)findView(R.id.layout_mall_detail_book_info_container);
        View top = rl.findViewById(R.id.layout_mall_detail_book_info_top);
        View bottom = rl.findViewById(R.id.layout_mall_detail_book_info_bottom);
        // The helper is created once and reused if initViews runs again, so its cached height
        // carries over.
        if (layoutHelper == null) {
            layoutHelper = new BookInfoLayoutHelper(rl, top, bottom);
        }
        if (rl != null) {
            rl.setCustomOnMeasureProcesser(layoutHelper);
            rl.setCustomOnLayoutProcesser(layoutHelper);
        }
    }

    /**
     * Stores the model and derives bookKey from the mapped charge type. Emoji in the comment items
     * are normalized before anything is bound, then content and buttons are bound. A null model,
     * or one without a book, shows the server error view and keeps the previous fields.
     */
    @Override
    public void onData(BookDetailData model) {
        super.onData(model);
        if (model != null && model.book != null) {
            this.detailData = model;
            bookInfo = model.book;
            int type = BookInfo.mapServerChargeType(bookInfo.type);
            if (type == 3 || type == 6 || type == 4) {
                bookKey = "th" + bookInfo.id;
            } else {
                bookKey = bookInfo.id + "";
            }
            if (model.comments != null) {
                EmojiUtils.normalizeItems(model.comments);
            }
            bindBookInfo();
            updateActionButtons();
        } else {
            showServerErrorView();
        }
    }

    /**
     * Only defers to the base class; no local state is cleared on error.
     */
    @Override
    public void onError(LoadError err) {
        super.onError(err);
    }

    /**
     * Releases what this controller holds before the base reload. The share dialog loses its
     * callback and closes, and the event subscriber is unregistered and dropped. Each comment
     * holder is recycled, login state is reset and the buy dialog is closed.
     */
    @Override
    public void reload() {
        if (shareDialog != null) {
            shareDialog.setCallback(null);
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (eventSubscriber != null) {
            EventBus.getDefault().unregister(eventSubscriber);
            eventSubscriber = null;
        }
        if (commentItems != null) {
            for (CommentViewHolder cc : commentItems) {
                cc.recycle();
            }
        }
        if (loginManager != null) {
            loginManager.reset();
        }
        if (buyDialog != null) {
            buyDialog.dismiss();
        }
        super.reload();
    }

    /**
     * Prefers the full book object and falls back to the id. Returns null when neither was
     * supplied.
     */
    @Override
    public DataLoader<BookDetailData> getLoader() {
        if (bookInfo != null) {
            return new BookDetailLoader(activity, bookInfo);
        } else if (bookId > 0) {
            return new BookDetailLoader(activity, bookId);
        }
        return null;
    }

    /**
     * Does nothing until data is loaded. A pending state of 2 from the subscriber triggers a full
     * reload and is reset to 0. Any other state just reruns updateActionButtons, which re-reads
     * the user's stored copy from the database.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 等待数据加载完毕才处理pending.
        if (detailData != null) {
            if (pendingEventState == 2) {
                ((BaseMallActivity)activity).loadData();
                pendingEventState = 0;
            } else {
                updateActionButtons();
            }
        }
    }

    /**
     * Sets the loading state shown before data arrives. The action bar, download indicators, share
     * icon and scroller are hidden, and the scroller is moved back to the top. The read button and
     * loading spinner are shown. updateActionButtons later makes the bar and scroller visible
     * again.
     */
    private void resetViews() {
        View view = findView(R.id.ll_mall_detail_action);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = findView(R.id.tv_mall_book_read);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        view = findView(R.id.mall_detail_download_container);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = findView(R.id.iv_mall_share);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = findView(R.id.sv_mall_detail_scroller);
        if (view != null) {
            view.setVisibility(View.GONE);
            view.scrollTo(0, 0);
        }

        view = findView(R.id.mall_detail_cpb_download_mask);
        if (view != null) {
            view.setVisibility(View.GONE);
            view.scrollTo(0, 0);
        }

        view = findView(R.id.loading_progress);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills each content section in turn from detailData and bookInfo. A section is skipped when
     * its views are missing, and most sections set their visibility both ways, so a rebind with
     * new data leaves no stale section showing.
     */
    private void bindBookInfo() {
        if (detailData == null || bookInfo == null) {
            return;
        }

        ImageView bookCoverView = (ImageView)findView(R.id.iv_mall_bookcover);
        if (bookCoverView != null) {
            // The placeholder is set before loadCoverById so the view is reset even if the new
            // cover does not load.
            bookCoverView.setImageResource(R.drawable.bookshelf_cover_shadow);
            loadCoverById(String.valueOf(bookInfo.id), bookInfo.picUrl, bookCoverView);
            // Types 101 and 1 get a type badge on the cover. Every other type clears it with 0, so
            // the view does not keep an earlier badge.
            if (bookInfo.type == 101 || bookInfo.type == 1) {
                if (bookCoverView instanceof BookCoverView) {
                    ((BookCoverView)bookCoverView).setBookTypeTag(R.drawable.list_grid_xuanzai);
                }
            } else {
                if (bookCoverView instanceof BookCoverView) {
                    ((BookCoverView)bookCoverView).setBookTypeTag(0);
                }
            }
        }

        TextView bookNameText = (TextView)findView(R.id.tv_mall_bookname);
        if (bookNameText != null) {
            if (TextUtils.isEmpty(bookInfo.name)) {
                bookNameText.setVisibility(View.GONE);
            } else {
                // Names are parsed as HTML, so markup or entities from the server render as text.
                bookNameText.setText(Html.fromHtml(bookInfo.name));
                bookNameText.setVisibility(View.VISIBLE);
            }
        }

        TextView bookAuthorText = (TextView)findView(R.id.tv_mall_bookauthor);
        if (bookAuthorText != null) {
            if (TextUtils.isEmpty(bookInfo.author)) {
                bookAuthorText.setVisibility(View.GONE);
            } else {
                bookAuthorText.setText(activity.getString(R.string.mall_detail_author, bookInfo.author));
                bookAuthorText.setVisibility(View.VISIBLE);
            }
        }

        TextView categoryView = (TextView)findView(R.id.tv_mall_category);
        if (categoryView != null) {
            // Only type 5 shows a category, taken from the first tag. bindTags hides the tag list
            // for type 5, so this is the only place that type's tag appears.
            if (bookInfo.type == 5) {
                if (detailData.tags != null && detailData.tags.length > 0) {
                    if (TextUtils.isEmpty(detailData.tags[0].tagName)) {
                        categoryView.setVisibility(View.GONE);
                    } else {
                        categoryView.setVisibility(View.VISIBLE);
                        categoryView.setText(detailData.tags[0].tagName);
                    }
                } else {
                    categoryView.setVisibility(View.GONE);
                }

            } else {
                categoryView.setVisibility(View.GONE);
            }
        }

        TextView bookSizeText = (TextView)findView(R.id.tv_mall_booksize);
        if (bookSizeText != null) {
            // Type 5 hides the size. Other types also hide it when FileUtils3 returns an empty
            // string for fileSize.
            if (bookInfo.type == 5) {
                bookSizeText.setVisibility(View.GONE);
            } else {
                bookSizeText.setVisibility(View.VISIBLE);
                String sizeText = FileUtils3.formatFileSize(bookInfo.fileSize);
                if (TextUtils.isEmpty(sizeText)) {
                    bookSizeText.setVisibility(View.GONE);
                } else {
                    bookSizeText.setText(activity.getString(R.string.detail_filesize_new, sizeText));
                }
            }
        }

        TextView onlineTextView = (TextView)findView(R.id.tv_mall_online_text);
        if (onlineTextView != null) {
            // Type 5 shows a status line. isDone 0 gives the in-progress text; any other value
            // gives the completed text, with the update day appended as yyyy-MM-dd when
            // lastUpdateTime is positive.
            if (bookInfo.type == 5) {
                onlineTextView.setVisibility(View.VISIBLE);
                if (bookInfo.isDone == 0) {
                    onlineTextView.setText(activity.getString(R.string.detail_online_ing));
                } else {
                    if (bookInfo.lastUpdateTime > 0) {
                        Date d = new Date(bookInfo.lastUpdateTime);
                        // The formatter uses the device's default locale and time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        onlineTextView.setText(activity.getString(R.string.detail_online_complete) + " | "
                                + sdf.format(d));
                    } else {
                        onlineTextView.setText(activity.getString(R.string.detail_online_complete));
                    }
                }
            } else {
                onlineTextView.setVisibility(View.GONE);
            }
        }

        View priceContainer = findView(R.id.mall_detail_bookprice);
        TextView bookRealPriceText = (TextView)findView(R.id.tv_mall_real_bookprice);
        TextView bookOldPriceText = (TextView)findView(R.id.tv_mall_old_bookprice);
        if (priceContainer != null) {
            if (bookInfo.type == 5) {
                priceContainer.setVisibility(View.GONE);
            } else {
                priceContainer.setVisibility(View.VISIBLE);
                String priceText;
                // A positive promotion shows two prices: the old field gets price and the real
                // field gets promotion. Otherwise only price is shown, in the real field, and the
                // old field is hidden.
                if (bookInfo.promotion > 0) {
                    if (bookOldPriceText != null) {
                        bookOldPriceText.setVisibility(View.VISIBLE);
                        priceText = activity.getString(R.string.pay_str_search_price_unit)
                                + NumberFormatter.formatPrice(bookInfo.price);
                        bookOldPriceText.setText(priceText);
                    }

                    if (bookRealPriceText != null) {
                        bookRealPriceText.setVisibility(View.VISIBLE);
                        priceText = activity.getString(R.string.pay_str_search_price_unit)
                                + NumberFormatter.formatPrice(bookInfo.promotion);
                        bookRealPriceText.setText(priceText);
                    }
                } else {
                    if (bookOldPriceText != null) {
                        bookOldPriceText.setVisibility(View.GONE);
                    }
                    if (bookRealPriceText != null) {
                        bookRealPriceText.setVisibility(View.VISIBLE);
                        priceText = activity.getString(R.string.pay_str_search_price_unit)
                                + NumberFormatter.formatPrice(bookInfo.price);
                        bookRealPriceText.setText(priceText);
                    }
                }
            }
        }

        View vipFreeView = findView(R.id.iv_mall_vip_free);
        View priceVipContainer = findView(R.id.mall_detail_bookprice_vip);
        // The combined price and VIP row hides only when both the price container and the VIP-free
        // icon are gone. The icon's visibility is not set here, so it keeps whatever it already
        // had.
        if (priceVipContainer != null && priceContainer != null && vipFreeView != null) {
            if (priceContainer.getVisibility() == View.GONE && vipFreeView.getVisibility() == View.GONE) {
                priceVipContainer.setVisibility(View.GONE);
            } else {
                priceVipContainer.setVisibility(View.VISIBLE);
            }
        }

        bindScore(bookInfo.score);

        View lastUpdateContainer = findView(R.id.layout_mall_online_last_update_container);
        TextView lastUpdateTime = (TextView)findView(R.id.tv_mall_online_last_update_time);
        TextView lastUpdateCharpter = (TextView)findView(R.id.tv_mall_online_last_update_charpter);
        if ((lastUpdateContainer != null) && (lastUpdateTime != null) && (lastUpdateCharpter != null)) {
            // The last-update block shows only for type 5 with isDone 0. It also needs a positive
            // lastUpdateTime and a non-empty chapter name.
            if (bookInfo.type == 5 && bookInfo.isDone == 0) {
                if (bookInfo.lastUpdateTime > 0 && !TextUtils.isEmpty(bookInfo.tocName)) {
                    lastUpdateContainer.setVisibility(View.VISIBLE);
                    String lastUpdateTimeInterval = "";
                    // The elapsed time goes into the largest unit that fits, rounded down each
                    // time: under a day gives hours, under 7 days gives days, under 30 days weeks,
                    // under 365 days 30-day months, under 390 days years, and anything older the
                    // fixed text at the end. For example, 3.5 days ago gives 3 days, and 20 days
                    // ago gives 20/7 = 2 weeks.
                    long diffTime = System.currentTimeMillis() - bookInfo.lastUpdateTime;
                    if (diffTime < 24 * 3600000) {// 1天以内
                        int tnum = (int)(diffTime / 3600000);
                        // An update less than an hour old still reads 1 hour. So does a future
                        // timestamp, whose negative difference also falls into this first bucket.
                        if (tnum < 1) {
                            tnum = 1;
                        }
                        lastUpdateTimeInterval = tnum + "小时";
                        lastUpdateTime.setText(activity.getString(R.string.detail_online_update_time,
                                lastUpdateTimeInterval));
                    } else if (diffTime < 7 * (24 * 3600000)) {// 1星期内
                        int tnum = (int)(diffTime / (24 * 3600000));
                        lastUpdateTimeInterval = tnum + "天";
                        lastUpdateTime.setText(activity.getString(R.string.detail_online_update_time,
                                lastUpdateTimeInterval));
                    } else if (diffTime < 30 * (24 * 3600000L)) {// 1月内
                        int tnum = (int)(diffTime / (7 * 24 * 3600000));
                        lastUpdateTimeInterval = tnum + "周";
                        lastUpdateTime.setText(activity.getString(R.string.detail_online_update_time,
                                lastUpdateTimeInterval));
                    } else if (diffTime < (365 * 24 * 3600000L)) {// 1年内
                        int tnum = (int)(diffTime / ((long)30 * 24 * 3600000));
                        lastUpdateTimeInterval = tnum + "月";
                        lastUpdateTime.setText(activity.getString(R.string.detail_online_update_time,
                                lastUpdateTimeInterval));
                    } else if (diffTime < (390 * 24 * 3600000L)) {// 超过1年
                        int tnum = (int)(diffTime / ((long)365 * 24 * 3600000));
                        lastUpdateTimeInterval = tnum + "年";
                        lastUpdateTime.setText(activity.getString(R.string.detail_online_update_time,
                                lastUpdateTimeInterval));
                    } else {
                        lastUpdateTimeInterval = "N久";
                        lastUpdateTime.setText(activity.getString(R.string.detail_online_update_time,
                                lastUpdateTimeInterval));
                    }

                    // The chapter name is parsed as HTML before being passed as the format
                    // argument.
                    lastUpdateCharpter.setText(activity.getString(R.string.detail_lastupdate_charpter,
                            Html.fromHtml(bookInfo.tocName)));
                } else {
                    lastUpdateContainer.setVisibility(View.GONE);
                }
            } else {
                lastUpdateContainer.setVisibility(View.GONE);
            }
        }

        TextView boodDesView = (TextView)findView(R.id.tv_mall_bookdes);
        View bookDesOpenView = findView(R.id.tv_mall_bookdes_open_tip);
        View bookDesContainer = findView(R.id.tv_mall_bookdes_container);
        if (boodDesView != null && bookDesOpenView != null && bookDesContainer != null) {
            // The expander is built once with a 4-line limit and reused on later binds; only its
            // text changes.
            if (descriptionExpander == null) {
                descriptionExpander = new DescriptionExpander(boodDesView, bookDesOpenView, 4);
            }
            if (TextUtils.isEmpty(bookInfo.description)) {
                bookDesContainer.setVisibility(View.GONE);
            } else {
                bookDesContainer.setVisibility(View.VISIBLE);
                // Each bind starts collapsed, so the new text is measured and cut again.
                descriptionExpander.setFullText(Html.fromHtml(bookInfo.description));
                descriptionExpander.collapse();
            }
        }

        View chapterContainer = findView(R.id.rl_mall_chapter);
        TextView chapterView = (TextView)findView(R.id.tv_mall_chapter);
        if (chapterContainer != null && chapterView != null) {
            // Types 2 and 1 have no chapter entry. Type 5 with a positive chapterNums shows the
            // count; every other case shows the plain label.
            if (bookInfo.type == 2 || bookInfo.type == 1) {
                chapterContainer.setVisibility(View.GONE);
            } else {
                chapterContainer.setVisibility(View.VISIBLE);
                if (bookInfo.type == 5 && bookInfo.chapterNums > 0) {
                    chapterView.setText(activity.getString(R.string.mall_chapter_view_count,
                            String.valueOf(bookInfo.chapterNums)));
                } else {
                    chapterView.setText(activity.getString(R.string.mall_chapter_view));
                }
            }
        }

        // These sub-binds read the same detailData. bindRecommendBooks starts at 0, so new data
        // restarts the rotation.
        bindTags();
        bindRecommendBooks(0);
        bindComments();

        TextView publisherView = (TextView)findView(R.id.tv_mall_publisher);
        View publisherContainer = findView(R.id.tv_mall_publisher_container);
        if (publisherView != null && publisherContainer != null) {
            // An empty publisher hides the whole publisher row rather than leaving a blank label.
            if (!TextUtils.isEmpty(bookInfo.publisher)) {
                publisherContainer.setVisibility(View.VISIBLE);
                publisherView.setText(activity.getString(R.string.mall_publisher, bookInfo.publisher));
            } else {
                publisherContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the bottom action buttons from the book's type, price and authorize fields and from the
     * user's stored copy, looked up by bookKey. It returns without change when there is no data,
     * no user manager or no user. In that case the action bar and scroller stay hidden from
     * resetViews.
     */
    private void updateActionButtons() {
        if (detailData == null || bookInfo == null) {
            return;
        }
        UserManager um = ReaderRuntime.getInstance().getUserManager();
        if (um == null) {
            return;
        }
        UserDO user = um.getUser();
        if (user == null) {
            return;
        }
        // bookInDb is null when the user has no stored row for this key. The borrow and add-shelf
        // checks below treat null the same as statuses -2 and -1.
        BookInfo bookInDb = BookDao.queryBookByUserAndItem(activity, user.getUserId(), bookKey);

        View viewGroup = findView(R.id.ll_mall_detail_action);
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }

        TextView read = (TextView)findView(R.id.tv_mall_book_read);
        if (read != null) {
            // These types, and type 3 at price 0, read the whole book. Other types read the whole
            // book only with authorize 1 or 2; otherwise the button offers a sample. Each tracking
            // call fires only on the first pass, guarded by actionsShown.
            if (bookInfo.type == 5
                    || (bookInfo.type == 3 && bookInfo.price == 0)
                    || bookInfo.type == 2 || bookInfo.type == 100
                    || bookInfo.type == 101 || bookInfo.type == 1) {
                if (!actionsShown) {
                    TBS.Adv.trackControl(CT.Button, "view_read");
                }
                read.setText(activity.getString(R.string.detail_btn_read));
            } else if (bookInfo.authorize == 2
                    || bookInfo.authorize == 1) {
                if (!actionsShown) {
                    TBS.Adv.trackControl(CT.Button, "view_read");
                }
                read.setText(activity.getString(R.string.detail_btn_read));
            } else {
                if (!actionsShown) {
                    TBS.Adv.trackControl(CT.Button, "view_readexample");
                }
                read.setText(activity.getString(R.string.detail_btn_read_example));
            }
        }

        View buyView = findView(R.id.tv_mall_buy);
        if (buyView != null) {
            // The buy button hides for the same set of types as the full-read case above. For
            // other types, authorize 1 disables the button instead of hiding it.
            if (bookInfo.type == 5 || bookInfo.type == 2
                    || bookInfo.type == 100
                    || bookInfo.type == 101 || bookInfo.type == 1
                    || (bookInfo.type == 3 && bookInfo.price == 0)) {
                buyView.setVisibility(View.GONE);
            } else {
                if (bookInfo.authorize == 1) {
                    if (!actionsShown) {
                        TBS.Adv.trackControl(CT.Button, "view_buy");
                    }
                    // visible but disabled
                    buyView.setVisibility(View.VISIBLE);
                    buyView.setEnabled(false);
                } else {
                    buyView.setVisibility(View.VISIBLE);
                    buyView.setEnabled(true);
                }
            }
        }

        View borrowView = findView(R.id.tv_mall_borrow);
        if (borrowView != null) {
            // Borrowing is offered only for authorize 2. A stored copy whose status is neither -2
            // nor -1 disables the button: status 0 disables it, while -1 leaves it enabled.
            if (bookInfo.authorize == 2) {
                if (bookInDb != null
                        && bookInDb.getStatus() != -2 && bookInDb.getStatus() != -1) {
                    borrowView.setVisibility(View.VISIBLE);
                    borrowView.setEnabled(false);
                } else {
                    if (!actionsShown) {
                        TBS.Adv.trackControl(CT.Button, "view_borrow");
                    }
                    borrowView.setVisibility(View.VISIBLE);
                    borrowView.setEnabled(true);
                }
            } else {
                borrowView.setVisibility(View.GONE);
            }
        }

        View addShelfView = findView(R.id.tv_mall_add_shelf);
        if (addShelfView != null) {
            // Add-to-shelf is the counterpart of borrow. It is hidden for authorize 2; otherwise
            // it is disabled by a stored copy whose status is anything other than -2 or -1.
            if (bookInfo.authorize == 2) {
                addShelfView.setVisibility(View.GONE);
            } else {
                if (bookInDb != null
                        && bookInDb.getStatus() != -2 && bookInDb.getStatus() != -1) {
                    addShelfView.setVisibility(View.VISIBLE);
                    addShelfView.setEnabled(false);
                } else {
                    if (!actionsShown) {
                        TBS.Adv.trackControl(CT.Button, "view_addshelf");
                    }
                    addShelfView.setVisibility(View.VISIBLE);
                    addShelfView.setEnabled(true);
                }
            }
        }

        View shareView = findView(R.id.iv_mall_share);
        if (shareView != null) {
            if (bookInfo.type == 2 || bookInfo.type == 1) {
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }
        }
        // The scroller is shown only here, after the buttons are set, so the content appears
        // together with its action bar.
        findView(R.id.sv_mall_detail_scroller).setVisibility(View.VISIBLE);
        actionsShown = true;
    }

    /**
     * Turns an integer score into a one-decimal number and five star images, and hides the row
     * when score is negative. The score is divided by 10 and rounded, then divided by 10 again:
     * 873 gives 87 and then 8.7, which is shown as text. Rounded to 9, that value is spent two
     * points per star: full stars at 9, 7, 5 and 3, and a half star for the remaining 1.
     */
    private void bindScore(int score) {
        View scoreContainer = findView(R.id.tv_mall_scroe_container);
        ImageView[] scoreView;
        TextView scroeText;
        float numberScore;
        if (scoreContainer != null) {
            if (score < 0) {
                scoreContainer.setVisibility(View.GONE);
            } else {
                scoreContainer.setVisibility(View.VISIBLE);
                scoreView = new ImageView[] {(ImageView)findView(R.id.iv_mall_scroe_star_0),
                        (ImageView)findView(R.id.iv_mall_scroe_star_1), (ImageView)findView(R.id.iv_mall_scroe_star_2),
                        (ImageView)findView(R.id.iv_mall_scroe_star_3), (ImageView)findView(R.id.iv_mall_scroe_star_4)};
                scroeText = (TextView)findView(R.id.tv_mall_scroe);
                // Math.round on a double returns a long; dividing by 10.0 makes it a double again
                // before the float cast. The later Math.round on that float returns an int.
                numberScore = (float)(Math.round(score / 10.0) / 10.0);
                score = Math.round(numberScore);
                // Each star uses 2 points. A leftover of 1 gives a half star, and 0 or less gives
                // an empty star.
                for (int i = 0; i < 5; i++) {
                    if (score >= 2) {
                        scoreView[i].setImageResource(R.drawable.mall_detail_star_full);
                    } else if (score > 0) {
                        scoreView[i].setImageResource(R.drawable.mall_detail_star_half);
                    } else {
                        scoreView[i].setImageResource(R.drawable.mall_detail_star_empty);
                    }

                    score -= 2;
                }

                scroeText.setText(String.valueOf(numberScore));
            }
        }
    }

    /**
     * Builds or recovers the card views for the recommendation row. If the container already has
     * children, those are reused. Otherwise as many cards are inflated as fit the screen width,
     * with weighted spacers between them.
     */
    private void setupRecommendCards() {
        View mainContainer = findView(R.id.sv_mall_detail_scroller);
        ViewGroup container = (ViewGroup)findView(R.id.ll_mall_recommend_container);
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

        if (container == null || mainContainer == null || wm == null) {
            return;
        }

        if (container.getChildCount() > 0) {
            int childCount = container.getChildCount();
            // Existing children alternate card, spacer, card, so the cards sit at even indices.
            // For example, 5 children give (5+1)/2 = 3 cards, at positions 0, 2 and 4.
            recommendCards = new View[(childCount + 1) / 2];
            for (int i = 0, j = 0; i < childCount; i += 2, j++) {
                recommendCards[j] = container.getChildAt(i);
            }
        } else {
            // Adding 20 to the available width and 20 to each card lets n cards with n-1 gaps of
            // 20 fit, since n*(w+20) <= W+20 is the same as n*w + (n-1)*20 <= W. With 700 pixels
            // available and a cover 150 wide, 720/170 gives 4 cards.
            int mainContainerWidth = wm.getDefaultDisplay().getWidth() - mainContainer.getPaddingLeft()
                    - mainContainer.getPaddingRight() + 20;
            int cardWidth = activity.getResources().getDrawable(R.drawable.default_bookcover_small)
                    .getIntrinsicWidth() + 20;
            int num = mainContainerWidth / cardWidth;
            // At least one card is made, even on a screen narrower than one cover.
            if (num < 1) {
                num = 1;
            }

            recommendCards = new View[num];
            for (int i = 0; i < recommendCards.length; i++) {
                recommendCards[i] = View.inflate(activity, R.layout.bookmall_detail_card, null);

                recommendCards[i].setOnClickListener(bookClickListener);
                container.addView(recommendCards[i]);

                // Spacers go only between cards, each with zero width and weight 1, so the free
                // space is shared evenly and the row ends on a card.
                if (i != recommendCards.length - 1) {
                    View vEmptySpace = new View(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
                    lp.weight = 1;
                    vEmptySpace.setLayoutParams(lp);
                    container.addView(vEmptySpace);
                }
            }
        }
    }

    /**
     * Shows a text in at most maxLines lines, with an open tip when the text is cut. A click on
     * the text or the tip toggles between the cut and the full text. Cutting needs the view's
     * width, so the display is recomputed on every global layout, not only when the text changes.
     */
    static class DescriptionExpander {
        private TextView textView;
        private View openTipView;
        private boolean expanded;
        /**
         * Kept as a plain String, so styling from the parsed HTML is not shown.
         */
        private String fullText;
        private int maxLines;

        public DescriptionExpander(TextView tv, View openTip, int maxLine) {
            textView = tv;
            openTipView = openTip;
            maxLines = maxLine;
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    refreshDisplay();
                }
            });

            textView.setOnClickListener(toggleListener);
            openTip.setOnClickListener(toggleListener);
        }

        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        };

        /**
         * Before the first layout the width is 0, so the collapsed branch only hides the tip. The
         * layout listener calls this again once a width is known.
         */
        public void refreshDisplay() {
            if (expanded) {
                textView.setText(fullText);
                openTipView.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(fullText) && textView.getWidth() > 0) {
                    TextPaint paint = textView.getPaint();
                    float bufferLength = paint.measureText("口");
                    // 预留的宽度
                    float availableTextWidth = (textView.getWidth() - bufferLength) * maxLines;
                    if (availableTextWidth < paint.measureText(fullText)) {
                        String ellipsizeStr = (String)TextUtils.ellipsize(fullText, paint, availableTextWidth
                                - bufferLength * 8, TextUtils.TruncateAt.END);
                        textView.setText(ellipsizeStr);
                        openTipView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setText(fullText);
                        openTipView.setVisibility(View.GONE);
                    }
                } else {
                    openTipView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Only stores the characters. collapse or expand must be called afterwards to redisplay.
         */
        public void setFullText(Spanned text) {
            fullText = text.toString();
        }

        public void expand() {
            expanded = true;
            refreshDisplay();
        }

        public void collapse() {
            expanded = false;
            refreshDisplay();
        }
    }

    /**
     * Each recommendation card carries its book as the view tag, set in bindRecommendBooks. A card
     * without a tag does nothing when clicked.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (detailData == null || bookInfo == null) {
                return;
            }
            BaseDataDO.BookInfo book = (BaseDataDO.BookInfo)v.getTag();
            if (book != null) {
                TBS.Adv.trackControl(CT.Button, "bookDetail", "item_id=" + book.id, "model_id=" + "100100");
                BookDetailActivity.startDetailActivity(activity, book);
            }
        }
    };

    /**
     * Download callbacks for any book reach this listener. Each one first checks that data is
     * loaded, that the book's item id equals bookKey and that its user id is the current user's,
     * before touching the views.
     */
    private final BookDownloadManager.SyncCallback detailDownloadListener = new BookDownloadManager.SyncCallback() {
        @Override
        public void onSyncCompleted(final BookInfo book) {
            if (detailData == null || bookInfo == null || bookKey == null) {
                return;
            }
            final UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
            if (book == null || !bookKey.equals(book.getItemId()) || !user.getUserId().equals(book.getUserId())) {
                return;
            }

            // On completion both progress indicators are set back to 0 through
            // resetDownloadProgress, which also keeps them shown.
            resetDownloadProgress();
        }

        @Override
        public void onSyncProgress(final BookInfo book, final int progress) {
            if (detailData == null || bookInfo == null || bookKey == null) {
                return;
            }
            final UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
            if (book == null || !bookKey.equals(book.getItemId()) || !user.getUserId().equals(book.getUserId())) {
                return;
            }

            showDownloadProgress(progress);
        }

        @Override
        public void onSyncFailed(final BookInfo book) {
            if (detailData == null || bookInfo == null || bookKey == null) {
                return;
            }
            final UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
            if (book == null || !bookKey.equals(book.getItemId()) || !user.getUserId().equals(book.getUserId())) {
                return;
            }

            hideDownloadProgress();

            // If this screen started the download, a failure still checks the stored row: when its
            // download status is 0, the book is passed to addToShelf, as the read action would
            // have done. The flag is cleared first, so this happens at most once per read click.
            if (waitingForDownload) {
                waitingForDownload = false;
                final BookInfo b = BookDao.queryBookByUserAndItem(activity, user.getUserId(), bookKey);
                if (b != null && b.getDownloadStatus() == 0) {
                    addToShelf(b);
                }
            }
        }
    };

    /**
     * Shows the progress views at 0, used both when a download begins and when one completes.
     */
    private void resetDownloadProgress() {
        showDownloadProgress(0);
    }

    /**
     * Replaces the read button with the download mask and tip, and sets both progress bars to the
     * same percent. The layout must contain all five views, since none is checked for null.
     */
    private void showDownloadProgress(final int percent) {
        View vRead = findView(R.id.tv_mall_book_read);
        View vContainer = findView(R.id.mall_detail_cpb_download_mask);
        View vTip = findView(R.id.mall_detail_download_container);
        CircleProgressBar proBar = (CircleProgressBar)findView(R.id.mall_detail_cpb_download_progress);
        CustomProgressBar proBar2 = (CustomProgressBar)findView(R.id.mall_detail_download_progress);

        vRead.setVisibility(View.GONE);
        vContainer.setVisibility(View.VISIBLE);
        vTip.setVisibility(View.VISIBLE);
        proBar.setProgress(percent);
        proBar2.setProgress(percent);
    }

    /**
     * Reverses showDownloadProgress: the read button shows again and the mask and tip hide. The
     * progress values are left as they were.
     */
    private void hideDownloadProgress() {
        if (detailData == null || bookInfo == null) {
            return;
        }
        View vRead = findView(R.id.tv_mall_book_read);
        View vContainer = findView(R.id.mall_detail_cpb_download_mask);
        View vTip = findView(R.id.mall_detail_download_container);

        vRead.setVisibility(View.VISIBLE);
        vContainer.setVisibility(View.GONE);
        vTip.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the tag row from detailData.tags, removing the old views first so a rebind does not
     * duplicate them. Type 5 books and books without tags hide the row.
     */
    private void bindTags() {
        if (detailData == null || bookInfo == null) {
            return;
        }
        View tagsContainer = findView(R.id.ll_mall_tags_container);
        ViewGroup container = (ViewGroup)findView(R.id.af_mall_tags);
        if ((tagsContainer == null) || (container == null)) {
            return;
        }
        if (bookInfo.type == 5) {
            tagsContainer.setVisibility(View.GONE);
            return;
        }
        if (detailData.tags == null || detailData.tags.length <= 0) {
            tagsContainer.setVisibility(View.GONE);
            return;
        }
        tagsContainer.setVisibility(View.VISIBLE);
        container.removeAllViews();

        for (int i = 0; i < detailData.tags.length; i++) {
            View view = View.inflate(activity, R.layout.bookmall_detail_tag, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));

            TextView tv = (TextView)view.findViewById(R.id.tv_mall_tag);
            // Each tag reads as name(rank); for example, a tagName of Fiction with tagRank 3 shows
            // Fiction(3). The tag keeps its TagInfo as the view tag for tagClickListener.
            tv.setText(detailData.tags[i].tagName + "(" + detailData.tags[i].tagRank + ")");
            tv.setTag(detailData.tags[i]);
            tv.setOnClickListener(tagClickListener);

            container.addView(view);
        }
    }

    /**
     * Opens the tag's book list with the id, name and rank that bindTags stored on the clicked
     * view.
     */
    private final View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (detailData == null || bookInfo == null) {
                return;
            }
            TBS.Adv.trackControl(CT.Button, "detailtag");
            BookDetailData.TagInfo tag = (BookDetailData.TagInfo)v.getTag();
            BookTagBooksActivity.startBookTagActivity(activity, tag.tagId, tag.tagName, tag.tagRank);
        }
    };

    /**
     * One listener serves every action view and branches on the view id.
     */
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            // Going home is handled before the data check, so it works while the page is still
            // loading. No later branch matches that id.
            if (viewId == R.id.iv_mall_gohome) {
                TBS.Adv.trackControl(CT.Button, "gohome");
                MainActivity.gohome(activity);
            }

            if (detailData == null || bookInfo == null) {
                return;
            }

            if (viewId == R.id.iv_mall_share) {
                TBS.Adv.trackControl(CT.Button, "share");
                if (shareDialog == null) {
                    shareDialog = ShareLauncher.createPanel(activity);
                }
                // Share and buy each pass a fresh BookInfo filled by copyTo, not the detail
                // model's own object.
                BookInfo book2 = new BookInfo();
                bookInfo.copyTo(book2);
                ShareLauncher.shareBookFromContext(activity, shareDialog, book2);
                shareDialog.show();
            } else if (viewId == R.id.tv_mall_buy) {
                TBS.Adv.trackControl(CT.Button, "buy");
                BookInfo book2 = new BookInfo();
                bookInfo.copyTo(book2);
                // Any previous buy dialog is dismissed before a new one replaces it, so only one
                // is open at a time.
                if (buyDialog != null) {
                    buyDialog.dismiss();
                }
                buyDialog = new BuyBookDialog(activity, book2);
                buyDialog.show();
            } else if (viewId == R.id.tv_mall_borrow) {
                TBS.Adv.trackControl(CT.Button, "borrow");
                onBorrowClick();
            } else if (viewId == R.id.tv_mall_add_shelf) {
                TBS.Adv.trackControl(CT.Button, "addshelf");
                onAddShelfClick();
            } else if (viewId == R.id.iv_mall_bookcover) {
                TBS.Adv.trackControl(CT.Button, "bookcoverread", "item_id=" + bookId, "model_id=" + 100300);
                onReadClick();
            } else if (viewId == R.id.tv_mall_book_read) {
                TBS.Adv.trackControl(CT.Button, "read", "item_id=" + bookId, "model_id=" + 100300);
                onReadClick();
            } else if (viewId == R.id.mall_detail_cpb_download_mask) {
                TBS.Adv.trackControl(CT.Button, "bookcovercancel");
                cancelDownload(bookKey);
            } else if (viewId == R.id.mall_detail_download_container) {
                TBS.Adv.trackControl(CT.Button, "downloadcancel");
                cancelDownload(bookKey);
            } else if (viewId == R.id.tv_mall_comment) {
                TBS.Adv.trackControl(CT.Button, "comment");
                // A null nick and zero ids open the list without a reply target.
                openCommentList(null, 0, 0);
            } else if (viewId == R.id.rl_mall_chapter) {
                TBS.Adv.trackControl(CT.Button, "lookchapters");
                // The chapter list is a web page: the catalog URL with the numeric bookId
                // appended, not bookKey.
                String baseUrl = UrlBuilder.getCatalogUrl() + bookId;
                ReaderUtils.openWebPageWithTitle(activity, baseUrl,
                        activity.getString(R.string.mall_detail_look_chapters));
            } else if (viewId == R.id.tv_mall_recommend_refresh) {
                TBS.Adv.trackControl(CT.Button, "refresh");
                // Continues the rotation from where the last bind stopped.
                bindRecommendBooks(recommendStart);
            }
        }
    };

    /**
     * If the user's stored copy already has download status 0, it is passed to addToShelf.
     * Otherwise, when a network is available, waitingForDownload is set and a download is started,
     * and the progress views show at 0 once startDownload reports it began. When the account is
     * ready, these steps run inside a requireLogin callback; otherwise they run at once.
     */
    private void onReadClick() {
        if (detailData == null || bookInfo == null) {
            return;
        }
        final UserManager um = ReaderRuntime.getInstance().getUserManager();
        if (um == null) {
            return;
        }
        if (um.isAccountReady()) {
            if (loginManager == null) {
                loginManager = new LoginHelper(activity);
            }
            loginManager.requireLogin(new LoginHelper.LoginListener() {
                @Override
                protected void onLoggedIn() {
                    // This runs after login, so the user is read from the manager at that moment.
                    UserDO user = um.getUser();
                    if (user == null) {
                        return;
                    }
                    BookInfo book = BookDao.queryBookByUserAndItem(activity, user.getUserId(), bookKey);
                    if (book != null && book.getDownloadStatus() == 0) {
                        addToShelf(book);
                    } else {
                        if (!AndroidUtil.isNetworkAvailable(activity)) {
                            AndroidUtil.showToast(activity, R.string.toast_no_network, Toast.LENGTH_SHORT);
                        } else {
                            // Set before starting, so the failure callback knows this screen asked
                            // for the download.
                            waitingForDownload = true;
                            if (startDownload()) {
                                resetDownloadProgress();
                            }
                        }
                    }
                }
            });
        } else {
            UserDO user = um.getUser();
            if (user == null) {
                return;
            }
            BookInfo book = BookDao.queryBookByUserAndItem(activity, user.getUserId(), bookKey);
            if (book != null && book.getDownloadStatus() == 0) {
                addToShelf(book);
            } else {
                if (!AndroidUtil.isNetworkAvailable(activity)) {
                    AndroidUtil.showToast(activity, R.string.toast_no_network, Toast.LENGTH_SHORT);
                } else {
                    waitingForDownload = true;
                    if (startDownload()) {
                        resetDownloadProgress();
                    }
                }
            }
        }
    }

    /**
     * Adds bookInfo to the shelf with the value 100300. The call goes through requireLogin when
     * isLoggedIn is true and is made directly otherwise.
     */
    private void onAddShelfClick() {
        if (detailData == null || bookInfo == null) {
            return;
        }
        if (loginManager == null) {
            loginManager = new LoginHelper(activity);
        }
        if (loginManager.isLoggedIn()) {
            loginManager.requireLogin(new LoginHelper.LoginListener() {
                @Override
                protected void onLoggedIn() {
                    if (BaseMallManager.addBookToShelf(activity, bookInfo, 100300)) {
                    }
                }
            });
        } else {
            if (addBookToShelf(activity, bookInfo, 100300)) {
            }
        }
    }

    /**
     * Follows the same flow as onAddShelfClick, but uses the shelf variant that takes the borrow
     * hint string.
     */
    private void onBorrowClick() {
        if (detailData == null || bookInfo == null) {
            return;
        }
        if (loginManager == null) {
            loginManager = new LoginHelper(activity);
        }
        if (loginManager.isLoggedIn()) {
            loginManager.requireLogin(new LoginHelper.LoginListener() {
                @Override
                protected void onLoggedIn() {
                    if (BaseMallManager.addBookToShelfWithToast(activity, bookInfo, 100300, R.string.detail_borrow_hint)) {
                    }
                }
            });
        } else {
            if (addBookToShelfWithToast(activity, bookInfo, 100300, R.string.detail_borrow_hint)) {
            }
        }
    }

    /**
     * Fills the recommendation cards from detailData.groupBooks, beginning at index start, and
     * hides the section when there are no books. recommendCards must already be filled by
     * setupRecommendCards.
     */
    private void bindRecommendBooks(int start) {
        if (detailData == null || bookInfo == null) {
            return;
        }

        View titleView = findView(R.id.ll_mall_recommend_title);
        View container = findView(R.id.ll_mall_recommend_container);
        View actionView = findView(R.id.tv_mall_recommend_refresh);
        if (titleView == null || container == null || actionView == null) {
            return;
        }

        if (detailData.groupBooks == null || detailData.groupBooks.length < 1) {
            titleView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);

        BaseDataDO.BookInfo[] books = detailData.groupBooks;
        // With fewer books than cards, each book shows once, the spare cards hide and so does the
        // refresh action. For example, 2 books on 4 cards leave cards 2 and 3 hidden.
        if (books.length < recommendCards.length) {
            // show all books, hide refresh
            actionView.setVisibility(View.GONE);
            for (int i = 0; i < recommendCards.length; i++) {
                if (i >= books.length) {
                    recommendCards[i].setVisibility(View.GONE);
                } else {
                    recommendCards[i].setVisibility(View.VISIBLE);
                    recommendCards[i].setTag(books[i]);

                    TextView nameView = (TextView)recommendCards[i].findViewById(R.id.tv_mall_recommend);
                    if (nameView != null) {
                        nameView.setText(Html.fromHtml(books[i].name));
                    }

                    BookCoverView bookCoverView = ((BookCoverView)recommendCards[i]
                            .findViewById(R.id.iv_mall_recommend));
                    if (bookCoverView != null) {
                        bookCoverView.setImageResource(R.drawable.bookshelf_cover_shadow);
                        loadCoverById(String.valueOf(books[i].id), books[i].picUrl, bookCoverView);
                        // Types 1 and 101 get one badge, type 5 gets one of two badges depending
                        // on whether isDone is 1, and any other type gets none. The same rules
                        // repeat in the rotating branch below.
                        if (books[i].type == 1
                                || books[i].type == 101) {
                            bookCoverView.setBookTypeTag(R.drawable.list_grid_xuanzai);
                        } else if (books[i].type == 5) {
                            if (books[i].isDone == 1) {
                                bookCoverView.setBookTypeTag(R.drawable.list_grid_online_finish);
                            } else {
                                bookCoverView.setBookTypeTag(R.drawable.list_grid_online);
                            }
                        } else {
                            bookCoverView.setBookTypeTag(0);
                        }
                    }
                }
            }
        } else {
            actionView.setVisibility(View.VISIBLE);
            // An out-of-range start, such as a recommendStart left from earlier data that had more
            // books, restarts at 0.
            if (start >= books.length || start < 0) {
                start = 0;
            }
            // Card k shows books[(start + k) % length], wrapping past the end. With 6 books and 4
            // cards, start 4 shows books 4, 5, 0 and 1.
            for (int i = start; i < recommendCards.length + start; i++) {
                int j = i % books.length;
                recommendCards[i - start].setVisibility(View.VISIBLE);
                recommendCards[i - start].setTag(books[j]);

                TextView nameView = (TextView)recommendCards[i - start].findViewById(R.id.tv_mall_recommend);
                if (nameView != null) {
                    nameView.setText(Html.fromHtml(books[j].name));
                }

                BookCoverView bookCoverView = (BookCoverView)recommendCards[i - start]
                        .findViewById(R.id.iv_mall_recommend);
                if (bookCoverView != null) {
                    bookCoverView.setImageResource(R.drawable.bookshelf_cover_shadow);
                    loadCoverById(String.valueOf(books[j].id), books[j].picUrl, bookCoverView);
                    if (books[j].type == 1 || books[j].type == 101) {
                        bookCoverView.setBookTypeTag(R.drawable.list_grid_xuanzai);
                    } else if (books[j].type == 5) {
                        if (books[j].isDone == 1) {
                            bookCoverView.setBookTypeTag(R.drawable.list_grid_online_finish);
                        } else {
                            bookCoverView.setBookTypeTag(R.drawable.list_grid_online);
                        }
                    } else {
                        bookCoverView.setBookTypeTag(0);
                    }
                }
            }
            // The next refresh begins after the last book shown: (4 + 4) % 6 = 2 in the example
            // above.
            recommendStart = (recommendCards.length + start) % books.length;
        }
    }

    /**
     * Inflates one view per preview comment and labels the total-comments button.
     */
    private void bindComments() {
        if (detailData == null || bookInfo == null) {
            return;
        }

        View commentContainerParent = findView(R.id.layout_comment_container);
        ViewGroup commentContainer = (ViewGroup)findView(R.id.ll_comment_container);

        if (commentContainerParent != null && commentContainer != null) {
            if (detailData.comments != null && detailData.comments.length > 0) {
                // A new loader is made on every bind, but the reply handler below is created only
                // once, so it keeps the loader from the first bind.
                commentModel = new CommentLoader();

                commentContainerParent.setVisibility(View.VISIBLE);
                commentContainer.removeAllViews();

                CommentListData.CommentItem2[] comments = detailData.comments;
                for (int i = 0; i < comments.length; i++) {
                    View commentItemView = View.inflate(activity, R.layout.bookmall_comment_item, null);
                    CommentViewHolder commentItemControl = new CommentViewHolder(commentItemView);
                    if (commentReplyListener == null) {
                        if (loginManager == null) {
                            loginManager = new LoginHelper(activity);
                        }
                        commentReplyListener = new CommentReplyHandler(activity, commentModel, loginManager);
                    }
                    commentItemControl.setClickListener(commentReplyListener);
                    commentItemControl.bind(comments[i], bookId);
                    // Holders accumulate here across binds and are recycled in reload.
                    if (commentItems == null) {
                        commentItems = new ArrayList<CommentViewHolder>();
                    }
                    commentItems.add(commentItemControl);
                    // The last comment hides its divider line.
                    if (i == comments.length - 1) {
                        View lineView = commentItemView.findViewById(R.id.book_comment_line);
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                    }

                    commentContainer.addView(commentItemView);
                }
            } else {
                commentContainerParent.setVisibility(View.GONE);
            }
        }

        Button commentTotalCount = (Button)findView(R.id.tv_mall_comment);
        if (commentTotalCount != null) {
            // Types 2 and 1 have no comments button.
            if (bookInfo.type == 2 || bookInfo.type == 1) {
                commentTotalCount.setVisibility(View.GONE);
            } else {
                commentTotalCount.setVisibility(View.VISIBLE);
                if (detailData.totalComments > 0) {
                    String commentCount = String.valueOf(detailData.totalComments);
                    String commentDes = activity.getString(R.string.mall_comment_count, commentCount);
                    // Only the count inside the formatted text is colored, at its first
                    // occurrence. For example, a count of 25 colors the two characters where 25
                    // first appears.
                    int start = commentDes.indexOf(commentCount);
                    SpannableString ss = new SpannableString(commentDes);
                    ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.bookmall_count)),
                            start, commentCount.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentTotalCount.setText(ss);
                } else {
                    commentTotalCount.setText(activity.getString(R.string.mall_comment));
                }
            }
        }
    }

    /**
     * Opens the full comment list for bookId once requireLogin succeeds. A reply target is passed
     * only when nick is non-null and both ids are positive. The comments button passes null and 0,
     * so it opens the list without a target.
     */
    public void openCommentList(final String nick, final long userId, final long commentId) {
        if (detailData == null || bookInfo == null) {
            return;
        }
        if (loginManager == null) {
            loginManager = new LoginHelper(activity);
        }
        loginManager.requireLogin(new LoginHelper.LoginListener() {
            @Override
            protected void onLoggedIn() {
                Intent intent = new Intent(activity, BookCommentsActivity.class);
                // The activity reads these extras by their string keys; book-item-id carries the
                // numeric bookId, not bookKey.
                intent.putExtra("book-item-id", bookId);
                intent.putExtra("need_chage_day_night", "1");
                if (nick != null && userId > 0 && commentId > 0) {
                    intent.putExtra("rec-nick-name", nick);
                    intent.putExtra("rec-user-id", userId);
                    intent.putExtra("rec-comment-id", commentId);
                }
                AndroidUtil.startActivity(activity, intent, true);
            }
        });
    }

    /**
     * Builds the download record from bookInfo, adding the current user's id, the preview checksum
     * and URL, and an initial status of -2. If the user already has a stored row for this item,
     * that row is used instead. A new row is inserted only when a user id is set. Returns whether
     * canStartDownload accepted the book; with no user id it shows a re-login toast and returns
     * false.
     */
    private boolean startDownload() {
        if (detailData == null || bookInfo == null) {
            return false;
        }
        BookInfo book = new BookInfo();
        bookInfo.copyTo(book);
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        boolean result = false;
        if (user != null) {
            book.setUserId(user.getUserId());
        }
        book.setPreMd5(detailData.previewMd5sum);
        book.setPreviewUrl(detailData.previewUrl);
        // set an initial status
        book.setStatus(-2);

        BookInfo databaseDo = BookDao.queryBookByUserAndItem(activity, book.getUserId(), book.getItemId());
        if (databaseDo == null) {
            if (book.getUserId() != null) {
                long id = BookDao.insertBookIfAbsent(activity, book);
                book.setId(id);
            }
        } else {
            // The stored row replaces the new record entirely, so the preview fields and status
            // set above apply only to newly inserted books.
            book = databaseDo;
        }

        // The reporter is called on every attempt, before the user id check.
        BookDownloadReporter.reportDownloadError("BookDetailMgr download userid:", book);
        if (book.getUserId() != null) {
            result = canStartDownload(book);
        } else {
            AndroidUtil.showToast(activity, "错误数据,请重新登录.", Toast.LENGTH_LONG);
        }
        return result;
    }

    /**
     * Sends a reply click on a preview comment to the full comment list, addressed to that
     * comment's author. The constructor passes the controller's own activity to the base class
     * instead of its activity argument, and null as the third base argument.
     */
    class CommentReplyHandler extends CommentViewHolder.CommentClickHandler {
        public CommentReplyHandler(Activity activity, CommentLoader loader, LoginHelper loginManager) {
            super(BookDetailController.this.activity, loader, null, loginManager);
        }

        @Override
        protected void replyItem(View view, CommentListData.CommentItem2 item, CommentViewHolder commentHolder) {
            TBS.Adv.trackControl(CT.Button, "replyclick");
            openCommentList(item.proUserNick, item.proUserId, item.id);
        }
    }

    /**
     * Keeps the info block tall enough to hold its top and bottom parts stacked. measure asks for
     * a larger height when their heights plus padding exceed the layout's measured height, and
     * layout moves the bottom part down by the same shortfall. With a measured height of 300,
     * parts of 180 and 150 and padding of 10 top and bottom, the need is 350, so the block grows
     * to 350 and the bottom part moves down 50.
     */
    static class BookInfoLayoutHelper implements CustomRelativeLayout.ICustomOnLayoutProcesser,
            CustomRelativeLayout.ICustomOnMeasureProcesser {
        private RelativeLayout layout;
        private View topView;
        private View bottomView;
        private int cachedHeight;

        public BookInfoLayoutHelper(RelativeLayout layout, View top, View bottom) {
            this.layout = layout;
            this.topView = top;
            this.bottomView = bottom;
        }

        @Override
        public CustomRelativeLayout.MeasuredDimension measure(int widthMeasureSpec, int heightMeasureSpec) {
            CustomRelativeLayout.MeasuredDimension dimension = null;
            if (topView != null && bottomView != null && layout != null) {
                // cachedHeight is saved here and compared again in layout, so layout uses the
                // value from the latest measure.
                cachedHeight = layout.getMeasuredHeight();
                int mh = topView.getMeasuredHeight() + bottomView.getMeasuredHeight() + layout.getPaddingTop()
                        + layout.getPaddingBottom();
                if (mh > cachedHeight) {
                    dimension = new CustomRelativeLayout.MeasuredDimension(layout.getMeasuredWidth(), mh);
                }
            }
            // Null is returned when the measured height already holds both parts.
            return dimension;
        }

        @Override
        public boolean doBeforeSuper() {
            return false;
        }

        @Override
        public boolean doSuper() {
            return true;
        }

        @Override
        public void layout(boolean changed, int left, int top, int right, int bottom) {
            if (topView != null && bottomView != null && layout != null) {
                int mh = topView.getMeasuredHeight() + bottomView.getMeasuredHeight() + layout.getPaddingTop()
                        + layout.getPaddingBottom();
                if (mh > cachedHeight) {
                    // Only the bottom part moves: both of its vertical edges shift by mh -
                    // cachedHeight, keeping its size.
                    bottomView.layout(bottomView.getLeft(), bottomView.getTop() + mh - cachedHeight,
                            bottomView.getRight(), bottomView.getBottom() + mh - cachedHeight);
                }
            }
        }
    }

    /**
     * Handles app-wide events on the main thread. Order sync end only refreshes the buttons, while
     * purchase, login, logout and user-info events reload the whole page. When the activity is
     * paused, the work is recorded in pendingEventState for onStart instead.
     */
    class BookEventSubscriber implements EventSubscriber {
        /**
         * Instances are created only inside the controller, in initViews.
         */
        private BookEventSubscriber() {}

        @Override
        public void onEventMainThread(ReadEvent event) {
            if ("event_type_sync_order_end".equals(event.getEventType())) {
                if (((BaseActivity)activity).isPause()) {
                    // update ui when resume
                    if (pendingEventState < 1) {
                        // Raising the state only from 0 keeps a pending full reload (2) from being
                        // lowered to a button refresh.
                        pendingEventState = 1;
                    }
                } else {
                    updateActionButtons();
                }
            } else if ("event_type_buy_book_success".equals(event.getEventType())) {
                // The remaining events share one rule: reload now, or mark a full reload for
                // onStart, which takes precedence over any pending refresh.
                if (((BaseActivity)activity).isPause()) {
                    // reload when resume
                    pendingEventState = 2;
                } else {
                    ((BaseMallActivity)activity).loadData();
                }
            } else if ("event_type_on_login".equals(event.getEventType())) {
                if (((BaseActivity)activity).isPause()) {
                    // reload when resume
                    pendingEventState = 2;
                } else {
                    ((BaseMallActivity)activity).loadData();
                }
            } else if ("event_type_on_logout".equals(event.getEventType())) {
                if (((BaseActivity)activity).isPause()) {
                    // reload when resume
                    pendingEventState = 2;
                } else {
                    ((BaseMallActivity)activity).loadData();
                }
            } else if ("event_type_user_info_gotted".equals(event.getEventType())) {
                if (((BaseActivity)activity).isPause()) {
                    // reload when resume
                    pendingEventState = 2;
                } else {
                    ((BaseMallActivity)activity).loadData();
                }
            }
        }
    }
}
