/*
 * Builds the free-books mall page from a BannerCardData page that PageInfoLoader fetches for the
 * intent's page type. Each delivery replaces the container's content with a new ListView. Its
 * header holds the first banner that has a picture, the name of the free-books card and the
 * limited-free card, and the rows list that card's books. One shared click listener routes banner,
 * claim-button, add/read-button and row clicks by view id, using tags set during binding. Claim
 * requests run in FreeGetTask, whose result comes back as a type 1 message handled in
 * dispatchMessage. That method shows toasts, reloads the page, refreshes the bookshelf, starts
 * login or scrolls the list to selectedIndex.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.mall.dataobject.BaseDataDO.BookInfo;
import com.taobao.reader.reader.widget.BookCoverView;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.widget.BaseImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Date;
import java.util.Map;

public class FreeBookCard extends BaseMallManager<BannerCardData> {
    private RelativeLayout containerLayout;

    /**
     * Row the list scrolls to after the free-books card is bound. It stays 0 when no extra id is
     * given or none matches, and later loads do not reset it.
     */
    private int selectedIndex = 0;

    private ListView listView;

    /**
     * Inflated anew on every onData, but attached to the list only when a type 5 card is bound.
     */
    private View headerView;

    private ViewGroup freeContainer;

    private BaseImageView bannerView;

    private TextView cardNameView;

    /**
     * Id of the first book in the last bound type 2 card, whether or not that book is claimable
     * now. FreeGetTask saves this id to the local shelf after a successful claim.
     */
    private String todayBookId;

    /**
     * 首次进来要滚动到指定的书籍
     */
    private String extraId;

    private String extraType;

    /**
     * Array last handed to bookAdapter by a type 5 card.
     */
    private BookInfo[] books;

    private FreeBookListAdapter bookAdapter;

    /**
     * Both extras are read once, from the intent the activity holds when this object is built.
     */
    public FreeBookCard(Activity activity) {
        super(activity);
        extraId = activity.getIntent().getStringExtra("extra-id");
        extraType = activity.getIntent().getStringExtra("extra-type");
        if (extraType == null)
            extraType = "4010";
        containerLayout = (RelativeLayout) findView(R.id.rl_container);
    }

    /**
     * Replaces whatever the container holds with a new full-size ListView, so every delivery
     * starts from fresh views. The header is inflated with the list as parent only for its layout
     * params and stays detached until bindCard adds it. The banner's clicks go to
     * itemClickListener.
     */
    private void initHeaderViews() {
        listView = new ListView(activity);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
        containerLayout.removeAllViews();
        containerLayout.addView(listView);
        headerView = LayoutInflater.from(activity).inflate(R.layout.bookmall_free_header, listView , false);
        freeContainer = (ViewGroup) headerView.findViewById(R.id.free_container);
        bannerView = (BaseImageView) headerView.findViewById(R.id.iv_mall_banner_pic);
        bannerView.setOnClickListener(itemClickListener);
        cardNameView = (TextView) headerView.findViewById(R.id.tv_mall_card_name);
    }

    @Override
    public void onData(BannerCardData data) {
        super.onData(data);
        // initHeaderViews must run first, because bindBanner and bindCards write into the list,
        // header and container it creates.
        initHeaderViews();
        bindBanner(data);
        bindCards(data);
    }

    /**
     * The loader always requests extraType, which is fixed at construction.
     */
    @Override
    public DataLoader<BannerCardData> getLoader() {
        return new PageInfoLoader(activity, extraType) {

            @Override
            protected String getCachePath() {
                return "";
            }
        };
    }

    /**
     * Binds only the first banner whose picUrl is non-empty. Its item is stored as a tag keyed by
     * the banner's view id, where itemClickListener reads it back for BannerClickHandler. A null
     * or empty banner array leaves the banner view unbound.
     */
    private void bindBanner(BannerCardData data) {
        if ((data.banners == null) || (data.banners.length <= 0)) {
            return;
        }
        int size = data.banners.length;
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(data.banners[i].picUrl)) {
                BannerCardData.BannerItem info = data.banners[i];
                bannerView.setTag(R.id.iv_mall_banner_pic, info);
                loadCover(info.picUrl, bannerView);
                return;
            }
        }
    }

    /**
     * Clears freeContainer and binds each non-null card in array order. A null cards array binds
     * nothing, so the new list gets neither header nor adapter.
     */
    private void bindCards(BannerCardData data) {
        CardData.CardInfo[] cards = data.cards;
        if (cards != null) {
            int len = cards.length;
            if (freeContainer != null) {
                freeContainer.removeAllViews();
            }
            for (int i = 0; i < len; i++) {
                CardData.CardInfo cardInfo = cards[i];
                if (cardInfo != null) {
                    bindCard(cardInfo);
                }
            }
        }
    }

    /**
     * Compares extraId with each book id written in decimal. For example, "123" matches a book
     * whose id is 123L. The first match wins and null entries are skipped. Without a match,
     * selectedIndex keeps its previous value.
     */
    private void findSelectedIndex(BookInfo[] books) {
        for (int i = 0; i < books.length; i++) {
            BookInfo book = books[i];
            if (book != null) {
                if (extraId.equals(Long.toString(book.id))) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Type 2 builds the limited-free card inside the header's freeContainer, and type 5 fills the
     * ListView with the free books. Every other type is ignored.
     */
    private void bindCard(CardData.CardInfo cardInfo) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (cardInfo.type) {
            // 限时免费
            case 2:
                final View cardView = inflater.inflate(R.layout.bookmall_marketcard_limit_free2, freeContainer, false);
                if (cardInfo.books != null && cardInfo.books.length > 0) {
                    // The device clock, in milliseconds, is compared with the books' startTime and
                    // endTime.
                    long curServerTime = System.currentTimeMillis();
                    // books[0] is read as today's book and books[1] as the next one.
                    final BookInfo todayBook = cardInfo.books[0];

                    todayBookId = String.valueOf(todayBook.id);

                    Button freeGet = (Button) cardView.findViewById(R.id.btn_free_get);
                    // The claim button is enabled only when now lies in the inclusive range
                    // [startTime, endTime] and authorize is 0 or 2. For example, start 1000, end
                    // 2000, now 1500 and authorize 2 enable it. The button carries the book under
                    // the tv_mall_limit_free tag key for the click handler.
                    if (curServerTime >= todayBook.startTime && curServerTime <= todayBook.endTime
                            && (todayBook.authorize == 0 || todayBook.authorize == 2)) {
                        this.bindBookPrice(cardView, todayBook);
                        LogUtils.verbose("FreeMrg", "TYPE_FREE_LIMIT today " + todayBook.name + " "
                                + todayBook.picUrl);
                        freeGet.setEnabled(true);
                        freeGet.setTag(R.id.tv_mall_limit_free, todayBook);
                        freeGet.setOnClickListener(itemClickListener);
                        freeGet.setText(R.string.mall_free_get);
                    } else if ((cardInfo.books.length > 1) && (curServerTime <= cardInfo.books[1].startTime)) {
                        // 明天免费
                        BookInfo tomorrowBook = cardInfo.books[1];
                        // Reached when a second book exists and its start is still ahead. That
                        // book's price is shown and the button is disabled, with its start date
                        // formatted as month and day. When neither branch holds, the button keeps
                        // the layout's default state.
                        this.bindBookPrice(cardView, tomorrowBook);
                        LogUtils.verbose("FreeMrg", "TYPE_FREE_LIMIT tomorrowBook " + tomorrowBook.name + " "
                                + tomorrowBook.picUrl);
                        freeGet.setClickable(true);
                        freeGet.setEnabled(false);
                        freeGet.setText(activity.getString(R.string.mall_free_tomorrow,
                                DateFormatter.monthDayFormat.format(new Date(tomorrowBook.startTime))));
                    }
                }
                // The card view is added even when its books array is null or empty.
                if (cardView != null) {
                    if (freeContainer != null) {
                        freeContainer.addView(cardView);
                    }
                }
                break;
            // 免费书列表
            case 5:
                // selectedIndex is recomputed only when an extra id came with the intent and the
                // card has books.
                if (!TextUtils.isEmpty(extraId) && cardInfo.books != null) {
                    findSelectedIndex(cardInfo.books);
                }
                cardNameView.setText(cardInfo.name);
                // The header is added before setAdapter, which older Android versions require. The
                // guard stops a second type 5 card in the same load from adding it twice. Each
                // such card replaces the adapter, so the last one wins.
                if (listView.getHeaderViewsCount() <= 0) {
                    listView.addHeaderView(headerView);
                }
                bookAdapter = new FreeBookListAdapter(cardInfo.books);
                listView.setAdapter(bookAdapter);
                books = cardInfo.books;
                // The scroll is posted as a type 1 MESSAGE_LISTVIEW_SELECTED message 200 ms later,
                // and dispatchMessage then applies selectedIndex.
                sendEmptyMessageDelayed(1, MESSAGE_LISTVIEW_SELECTED, 200L);
                break;
            default:
                break;
        }
    }

    /**
     * bindBook fills the shared book fields first. The price view is filled only when it exists
     * and price is positive. Type 5 books with isDone 0 show price followed by "/" and chargeUnit.
     * Other type 5 books show wanbenPrice, and all remaining types show price. The result is
     * inserted into mall_book_price2.
     */
    private void bindBookPrice(View cardView, BookInfo book) {
        this.bindBook(cardView, book);

        TextView bookPrice = (TextView) cardView.findViewById(R.id.tv_mall_bookprice);
        if (bookPrice != null && book.price > 0) {
            int strResId = R.string.mall_book_price2;
            String price;
            if (book.type == 5) {
                if (book.isDone == 0) {
                    price = NumberFormatter.formatPrice(book.price) + "/" + book.chargeUnit;
                } else {
                    price = NumberFormatter.formatPrice(book.wanbenPrice);
                }
            } else {
                price = NumberFormatter.formatPrice(book.price);
            }
            if (!TextUtils.isEmpty(price)) {
                bookPrice.setText(activity.getString(strResId, price));
            }
        }
    }

    /**
     * Called from FreeGetTask after a successful claim. It builds a shelf record with status 0 and
     * a category sort one above the current maximum for its parent category. For example, a
     * maximum of 7 gives 8. An existing record for this user and item is updated. Otherwise the
     * record is inserted and the returned id is stored on it.
     */
    private void saveToShelf(final Context context, String userId, String itemId) {
        unnamed.BookInfo bookDO = new unnamed.BookInfo();
        bookDO.setUserId(userId);
        bookDO.setItemId(itemId);
        bookDO.setStatus(0);
        int maxId = BookDao.maxCategorySort(context, bookDO.getCategoryParent());
        maxId++;
        bookDO.setCategorySort(maxId);
        if (BookDao.hasBook(context, userId, bookDO.getItemId())) {
            long updatedId = BookDao.updateBook(context, bookDO);
        } else {
            long insertedId = BookDao.insertBookIfAbsent(context, bookDO);
            bookDO.setId(insertedId);
        }
    }

    /**
     * Holds a row's child views, looked up once, plus the book currently bound. The row click
     * handler reads the book from here.
     */
    class BookItemHolder {
        BookCoverView cover;
        TextView nameView;
        TextView priceView;
        TextView promotionPriceView;
        TextView authorView;
        Button addButton;
        View statusContainer;
        TextView categoryView;
        TextView serialView;
        TextView descView;
        ImageView freeBadge;
        BookInfo book;
    }

    /**
     * Serves the free-books array directly. A null array yields zero rows, and getItemId is just
     * the position.
     */
    class FreeBookListAdapter extends BaseAdapter {
        BookInfo[] books;

        FreeBookListAdapter(BookInfo[] books) {
            this.books = books;
        }

        @Override
        public int getCount() {
            return books == null ? 0 : books.length;
        }

        @Override
        public Object getItem(int position) {
            return books[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookInfo book = books[position];
            BookItemHolder holder;
            // New rows are inflated without a parent and get their views cached in a
            // BookItemHolder tag. Recycled rows reuse the holder, so every field below is set on
            // each bind rather than left from an earlier book.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.bookmall_book_info_item, null);
                holder = new BookItemHolder();
                holder.cover = (BookCoverView) convertView.findViewById(R.id.iv_mall_bookcover);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_mall_bookname);
                holder.authorView = (TextView) convertView.findViewById(R.id.tv_mall_bookauthor);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_mall_bookdes);
                holder.promotionPriceView = (TextView) convertView.findViewById(R.id.tv_mall_promotion_bookprice);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_mall_bookprice);
                holder.freeBadge = (ImageView) convertView.findViewById(R.id.iv_vip_free);
                holder.addButton = (Button) convertView.findViewById(R.id.btn_add_bookshelf);
                holder.statusContainer = convertView.findViewById(R.id.ll_mall_book_status);
                holder.categoryView = (TextView) convertView.findViewById(R.id.tv_mall_bookcategory);
                holder.serialView = (TextView) convertView.findViewById(R.id.tv_mall_bookserial);
                convertView.setTag(holder);
            } else {
                holder = (BookItemHolder) convertView.getTag();
            }
            // The cover is loaded only when a URL exists, keyed by the book id as a string.
            if (!TextUtils.isEmpty(book.picUrl)) {
                BaseMallLoader.loadCoverById("" + book.id, book.picUrl, holder.cover);
            }
            holder.book = book;
            holder.nameView.setText(Html.fromHtml(book.name));
            holder.authorView.setText(Html.fromHtml(book.author));

            // A zero or negative price hides the price view. A positive price uses
            // text_mall_price1, but is disabled and restyled with text_mall_price2 when promotion
            // is positive. The amount follows the same type 5 and isDone rules as bindBookPrice,
            // wrapped in price_rmb.
            if (book.price <= 0) {
                holder.priceView.setVisibility(View.GONE);
            } else {
                holder.priceView.setEnabled(true);
                holder.priceView.setTextAppearance(activity, R.style.text_mall_price1);
                if (book.promotion > 0) {
                    holder.priceView.setEnabled(false);
                    holder.priceView.setTextAppearance(activity, R.style.text_mall_price2);
                }
                String price;
                if (book.type == 5) {
                    if (book.isDone == 0) {
                        price = NumberFormatter.formatPrice(book.price) + "/" + book.chargeUnit;
                    } else {
                        price = NumberFormatter.formatPrice(book.wanbenPrice);
                    }
                } else {
                    price = NumberFormatter.formatPrice(book.price);
                }
                holder.priceView.setText(activity.getString(R.string.price_rmb, price));
                holder.priceView.setVisibility(View.VISIBLE);
            }

            String promotionPrice = NumberFormatter.formatPrice(book.promotion);
            // The promotion price shows only when it is positive, formats to non-empty text, and
            // the book is not type 5 with isDone 0. For example, type 5 with isDone 0 and
            // promotion 3 stays hidden.
            if (book.promotion > 0 && !TextUtils.isEmpty(promotionPrice) && (book.type != 5 || book.isDone != 0)) {
                holder.promotionPriceView.setText(activity.getString(R.string.price_rmb, promotionPrice));
                holder.promotionPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.promotionPriceView.setVisibility(View.GONE);
            }

            // Status details apply only to type 5 books. isDone 1 shows the completed label,
            // isDone 0 shows the chapter count, and any other value hides the serial line.
            if (book.type == 5) {
                holder.statusContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(book.categoryName)) {
                    holder.categoryView.setVisibility(View.VISIBLE);
                    holder.categoryView.setText(book.categoryName);
                } else {
                    holder.categoryView.setVisibility(View.GONE);
                }

                if (book.isDone == 1) {// 完结
                    holder.serialView.setText(activity.getString(R.string.detail_online_complete));
                    holder.serialView.setTextColor(activity.getResources().getColor(
                            R.color.rank_item_serial_done_text_color));
                    holder.serialView.setVisibility(View.VISIBLE);
                } else if (book.isDone == 0) {
                    holder.serialView.setTextColor(activity.getResources().getColor(
                            R.color.rankset_textcolor_gray));
                    String serial = String.format(
                            activity.getResources().getString(R.string.mall_rank_item_serial), book.chapterNums);
                    SpannableStringBuilder spanString = new SpannableStringBuilder();
                    spanString.append(serial);
                    // The color span covers characters 0 to 2. setSpan throws if the formatted
                    // serial string is shorter than two characters.
                    spanString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                            R.color.rank_item_serial_text_color)), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.serialView.setText(spanString);
                    holder.serialView.setVisibility(View.VISIBLE);
                } else {
                    holder.serialView.setVisibility(View.GONE);
                }
            } else {
                holder.statusContainer.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(book.description)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setText(Html.fromHtml(book.description));
                holder.descView.setVisibility(View.VISIBLE);
            }

            // Only bit 0 of charactorInfo is tested. For example, 3 (binary 11) shows the badge
            // and 2 hides it. INVISIBLE keeps the badge's space in the layout.
            if ((book.charactorInfo & 0x01) == 1) {
                holder.freeBadge.setVisibility(View.VISIBLE);
            } else {
                holder.freeBadge.setVisibility(View.INVISIBLE);
            }

            // The button's plain tag is the book itself, while the row's tag is the holder. The
            // click handler depends on this difference. The button image shows read when BookDao
            // has the item cached, and add-to-shelf otherwise.
            holder.addButton.setTag(book);
            if (BookDao.isInCache(book.getItemId())) {
                holder.addButton.setBackgroundResource(R.drawable.mall_booklist_read_btn);
            } else {
                holder.addButton.setBackgroundResource(R.drawable.mall_listitem_add_bookshelf_btn);
            }
            holder.addButton.setOnClickListener(itemClickListener);
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

    }

    /**
     * 提示登录状态
     */
    private static final int MESSAGE_TIP_LOGIN = 3;

    /**
     * 领取免费书同步请求成功
     */
    private static final int MESSAGE_SYNC_WEBDATA_SUCCESS = 1;

    /**
     * 领取免费书同步请求失败
     */
    private static final int MESSAGE_SYNC_WEBDATA_FAILED = 2;

    /**
     * 领取免费书同步请求已经领取
     */
    private static final int MESSAGE_FREEBOOK_HASGOT = 4;

    /**
     * 数据刷新
     */
    private final static int MESSAGE_REFRESH_DATA = 5;

    /**
     * 列表跳转到一定的项
     */
    private final static int MESSAGE_LISTVIEW_SELECTED = 6;


    /**
     * The superclass handles every message first. This method acts only on type 1 messages, and
     * only while the activity exists and is not finishing. The messages come from FreeGetTask,
     * loginCallback and bindCard.
     */
    @Override
    public void dispatchMessage(int type, int what, Message msg) {
        super.dispatchMessage(type, what, msg);
        if (type == 1) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (what) {
                // A successful claim reloads the page and posts a bookshelf refresh event, then
                // calls grantActions on AssignmentManager.
                case MESSAGE_SYNC_WEBDATA_SUCCESS:
                    AndroidUtil.showToast(activity, R.string.mall_free_got_success, 0);
                    restartLoader();
                    EventBus.getDefault().post(new ReadEvent("event_type_refresh_bookshelf"));
                    AssignmentManager.getInstance(activity).grantActions(1L);
                    break;
                case MESSAGE_SYNC_WEBDATA_FAILED:
                    AndroidUtil.showToast(activity, R.string.mall_free_got_failed, 0);
                    break;
                // Without a user manager or login manager, a data-error toast appears instead.
                // Otherwise loginCallback is registered and login starts, and a completed login
                // later sends MESSAGE_REFRESH_DATA.
                case MESSAGE_TIP_LOGIN:
                    UserManager userManager = ReaderRuntime.getInstance().getUserManager();
                    if (userManager == null) {
                        AndroidUtil.showToast(activity, R.string.mall_data_error, 0);
                        return;
                    }
                    LoginManager loginManager = userManager.getAccountManager();
                    if (loginManager == null) {
                        AndroidUtil.showToast(activity, R.string.mall_data_error, 0);
                        return;
                    }
                    loginManager.addListener(loginCallback);
                    loginManager.login(activity, loginCallback);

                    break;
                case MESSAGE_FREEBOOK_HASGOT:
                    AndroidUtil.showToast(activity, R.string.mall_free_got_has_gotted, 0);
                    EventBus.getDefault().post(new ReadEvent("event_type_refresh_bookshelf"));
                    break;
                case MESSAGE_REFRESH_DATA:
                    restartLoader();
                    break;
                case MESSAGE_LISTVIEW_SELECTED:
                    listView.setSelection(selectedIndex);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Routes clicks by view id. Each branch reads the tag set during binding: a banner item under
     * the banner id key, today's book under the tv_mall_limit_free key, a book as the add button's
     * plain tag, or a holder on the row.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_mall_banner_pic) {
                // 在这里打统计
                TBS.Adv.trackControl(CT.Button, "freebanner");
                BannerClickHandler.handleBannerClick(activity,
                        (BannerCardData.BannerItem) v.getTag(R.id.iv_mall_banner_pic));
            } else if (viewId == R.id.btn_free_get) {
                BookInfo book = (BookInfo) v.getTag(R.id.tv_mall_limit_free);
                if (book != null) {
                    // A claim needs a network connection. The request URL is the activity URL plus
                    // the item id, with common parameters appended. The result arrives
                    // asynchronously in FreeGetTask.onFinish.
                    boolean networkAvail = AndroidUtil.isNetworkAvailable(activity);
                    if (!networkAvail) {
                        ReaderUtils.showToast(R.string.networkerr);
                    } else {
                        String itemId = String.valueOf(book.id);
                        TBS.Adv.trackControl(CT.Button, "xianmian", "item_id=" + itemId);
                        String gotUrl = UrlBuilder.getActivityUrl() + itemId;
                        FreeGetTask gotTask = new FreeGetTask(ReaderUtils.appendCommonParams(activity, gotUrl), null,
                                activity);
                        gotTask.startTask();
                    }
                }
            } else if (viewId == R.id.btn_add_bookshelf) {
                BookInfo book = (BookInfo) v.getTag();
                if (book != null) {
                    String localItemId = book.getItemId();
                    // A cached item opens for reading or download. Otherwise the book is added to
                    // the shelf, and on success the button switches to the read image at once
                    // without rebinding the row.
                    if (BookDao.isInCache(localItemId)) {
                        TBS.Adv.trackControl(CT.Button, "read", "item_id=" + book.id, "model_id=100200");
                        readOrDownload(localItemId, (Button) v);
                    } else {
                        boolean added = BaseMallManager.addBookToShelf(activity, book, 100200);
                        if (added) {
                            v.setBackgroundResource(R.drawable.mall_booklist_read_btn);
                        }
                    }
                }
            } else if (viewId == R.id.rl_book_info_item) {
                TBS.Adv.trackControl(CT.Button, "bookinfo");
                BookItemHolder holder = (BookItemHolder) v.getTag();
                BookInfo book = holder.book;
                BookDetailActivity.startDetailActivityNoFlag(activity, book);
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.id.rl_container;
    }

    /**
     * Only completion and failure act. Completion reloads the page through a message, and failure
     * opens LoginActivity unless memory is low.
     */
    private final LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {

        @Override
        public void onLoginSuccess() {
        }

        @Override
        public void onLoginComplete() {
            // 登录成功了，需要重新加载数据
            sendEmptyMessage(1, MESSAGE_REFRESH_DATA);
        }

        @Override
        public void onLoginFailed(LoginInfo loginInfo) {
            if (!ReaderUtils.isLowMemory(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                AndroidUtil.startActivityKeepFlags(activity, intent, false);
            }
        }

        @Override
        public void onLoginCanceled() {
        }

    };

    /**
     * 发送领取免费书的请求，并根据返回的 status 通知结果
     */
    class FreeGetTask extends HttpTask {
        public FreeGetTask(final String urlResource, final Map<String, String> postParams, final Context context) {
            super(context, urlResource, postParams);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        /**
         * Every failed path sends MESSAGE_SYNC_WEBDATA_FAILED: an unsuccessful request, an empty
         * body, JSON that fails to parse or parses to null, or status 0 with no logged-in user.
         * Status -1 asks for login and 2 reports that the book was already claimed. Any other
         * status sends nothing. fastjson's getIntValue yields 0 for a missing key, so a body
         * without status takes the success path.
         */
        @Override
        protected void onFinish() {
            super.onFinish();
            if (!isSuccessful()) {
                FreeBookCard.this.sendEmptyMessage(1, MESSAGE_SYNC_WEBDATA_FAILED);
            } else {
                String response = getResponse();
                if (TextUtils.isEmpty(response)) {
                    FreeBookCard.this.sendEmptyMessage(1, MESSAGE_SYNC_WEBDATA_FAILED);
                } else {
                    JSONObject result = null;
                    try {
                        result = JSONObject.parseObject(response);
                    } catch (final Exception e) {
                        FreeBookCard.this.sendEmptyMessage(1, MESSAGE_SYNC_WEBDATA_FAILED);
                        return;
                    }
                    if (result == null) {
                        FreeBookCard.this.sendEmptyMessage(1, MESSAGE_SYNC_WEBDATA_FAILED);
                    } else {
                        int status = result.getIntValue("status");
                        if (status == 0) {
                            // 同步成功后加入本地书架
                            UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
                            String userId = null;
                            if (currentUser != null) {
                                userId = currentUser.getUserId();
                            }
                            if (TextUtils.isEmpty(userId)) {
                                FreeBookCard.this.sendEmptyMessage(1, MESSAGE_SYNC_WEBDATA_FAILED);
                            } else {
                                // The saved id is todayBookId from the last bound type 2 card. The
                                // shelf save is skipped when that id is empty, but backup and the
                                // success message still follow.
                                if (!TextUtils.isEmpty(todayBookId)) {
                                    saveToShelf(context, userId, todayBookId);
                                }
                                if (ReaderRuntime.getInstance() != null
                                        && ReaderRuntime.getInstance().getUserManager() != null) {
                                    ReaderRuntime.getInstance().getUserManager().startBackup(false);
                                }
                                FreeBookCard.this.sendEmptyMessage(1, MESSAGE_SYNC_WEBDATA_SUCCESS);
                            }
                        } else if (status == -1) { // 未登录
                            FreeBookCard.this.sendEmptyMessage(1, MESSAGE_TIP_LOGIN);
                        } else if (status == 2) {
                            FreeBookCard.this.sendEmptyMessage(1, MESSAGE_FREEBOOK_HASGOT);
                        }
                    }
                }
            }
        }

    }
}
