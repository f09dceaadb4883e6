/*
 * Shows the full book list of one editor-recommended card. onCreate reads the card id and card
 * type from the intent, and createMallMgr hands them to a CardBookListController with a
 * RankBookAdapter. The title is set on each resume, and the filter buttons switch the controller's
 * VIP-only mode.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import unnamed.AndroidUtil;
import unnamed.BaseMallLoader;
import unnamed.CardData;
import unnamed.RankBookAdapter;
import unnamed.CardBookListController;

/**
 * 编辑推荐全部
 */
public class MarketCardActivity extends BaseMallActivity<CardData> {
	public static final String EXTRA_CARD_TYPE = "extra-card-type";

	/**
	 * -1 means no card id was given; mCardType then keeps its default of 0.
	 */
	private long mCardId = -1;
	private int mCardType;

	/**
	 * The int id argument is stored as the card type, and cardId goes into EXTRA_ID.
	 */
	public static void startMarketCardActivity(Context ctx, String name, int id, long cardId) {
		Intent intent = new Intent(ctx, MarketCardActivity.class);
		intent.putExtra(BaseMallActivity.EXTRA_TITLE, name);
		intent.putExtra(BaseMallActivity.EXTRA_ID, cardId);
		intent.putExtra(MarketCardActivity.EXTRA_CARD_TYPE, id);
		AndroidUtil.startActivity(ctx, intent, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bookmall_marketcard);
		Intent intent = getIntent();
		if (intent != null) {
            mCardId = intent.getLongExtra(EXTRA_ID, -1);
            if (mCardId != -1) {
                // The type defaults to 1 when its extra is missing but a card id is present.
                mCardType = intent.getIntExtra(EXTRA_CARD_TYPE, 1);
            }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            final String name = intent.getStringExtra(EXTRA_TITLE);
            setTitle(name);
        }
	}

	@Override
	protected BaseMallLoader<CardData> createMallMgr() {
		PullToRefreshListView mCurrentView = (PullToRefreshListView) findViewById(R.id.lv_mall_market_card);
		// The card type feeds two adapter arguments: for type 1 they become 100001 and 1, and for
		// type 3 they become 100003 and 3.
		return new CardBookListController(this, mCurrentView, new RankBookAdapter(this,
				R.layout.mall_booklist_item, mCardType + 100000, mCardType, true), mCardId);
	}
	
	@Override
	public void onShowAllClick(View button) {
		super.onShowAllClick(button);
		// The cast relies on createMallMgr returning a CardBookListController. Show-all turns VIP-only
		// off and VIP-only turns it on.
		CardBookListController mgr = (CardBookListController)mMallMgr;
		if (mgr != null) {
			mgr.disableVipOnly();
		}
	}

	@Override
	public void onShowVipClick(View button) {
		super.onShowVipClick(button);
		CardBookListController mgr = (CardBookListController)mMallMgr;
		if (mgr != null) {
			mgr.enableVipOnly();
		}
	}

}
