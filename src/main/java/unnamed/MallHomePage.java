/*
 * Fills the mall home page from page info loaded for the home page id. When data arrives, the base
 * class handles it first. Then its banners become ViewPager pages and its cards become card views.
 * Each binder returns unchanged when its view or array is null.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.ui.mall.view.MarketCardView;

/**
 * The mall home page: the home page's banners in a pager and each of its cards with its books.
 */
public class MallHomePage extends BaseMallManager<BannerCardData> {
	/** The page id that the page info request asks for. */
	private static final String HOME_PAGE_ID = "home";

	public MallHomePage(Activity activity) {
		super(activity);
	}

	@Override
	public DataLoader<BannerCardData> getLoader() {
		return new PageInfoLoader(activity, HOME_PAGE_ID);
	}

	@Override
	public void onData(BannerCardData data) {
		// Base handling runs before binding, and a null result binds nothing, so existing banners
		// and cards stay as they were.
		super.onData(data);
		if (data != null) {
			bindBanners(data.banners);
			bindCards(data.cards);
		}
	}

	private void bindBanners(final BannerCardData.BannerItem[] banners) {
		ViewPager pager = (ViewPager) findView(R.id.vp_mall_home_banners);
		if (pager == null || banners == null) {
			return;
		}
		// Each load installs a fresh adapter that holds this banner array, so the page count is
		// that array's length.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return banners.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final BannerCardData.BannerItem banner = banners[position];
				ImageView view = new ImageView(activity);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				loadCover(banner.picUrl, view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BannerClickHandler.handleBannerClick(activity, banner);
					}
				});
				// The pager keeps only the returned key, so the view must be added here;
				// destroyItem removes it again.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Rebuilds the card list on every load, one card view per card that has books.
	 */
	private void bindCards(CardData.CardInfo[] cards) {
		ViewGroup container = (ViewGroup) findView(R.id.ll_mall_home_cards);
		if (container == null || cards == null) {
			return;
		}
		container.removeAllViews();
		for (CardData.CardInfo card : cards) {
			// Cards with null or empty books add no view, so three cards with one empty card give
			// two views.
			if (card.books == null || card.books.length == 0) {
				continue;
			}
			MarketCardView cardView = (MarketCardView) LayoutInflater.from(activity).inflate(
					R.layout.bookmall_marketcard_books, container, false);
			cardView.setCardName(card.name);
			cardView.updateBooks(card.books);
			container.addView(cardView);
		}
	}
}
