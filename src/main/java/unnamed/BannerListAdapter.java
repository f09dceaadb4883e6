/*
 * Shows one extra view, the banner, at the top of the row drawn for a chosen position, moving that
 * single view between recycled row layouts as rows are built. setBanner records the view and its
 * position, getView attaches or detaches it on each row build, and clearBanner detaches it and
 * forgets it. bannerParent tracks which row currently holds the banner, so the view is taken out
 * of one row before it is put in another.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BannerListAdapter extends RankBookAdapter {

	public BannerListAdapter(Context context, int layoutResId) {
		super(context, layoutResId, 530, -1, true);
	}

	private int bannerPosition;
	private View bannerView;
	/**
	 * Row layout that currently holds bannerView, or null when the banner is detached; an Android
	 * view can have only one parent.
	 */
	private ViewGroup bannerParent;

	/**
	 * @param bannerView
	 * @param position
	 *            start from 0
	 */
	public void setBanner(View bannerView, int position) {
		this.bannerView = bannerView;
		this.bannerPosition = position;
	}

	public void clearBanner() {
		if (bannerParent != null) {
			// Detach from the holding row before dropping the reference, or the old row keeps
			// showing the banner.
			bannerParent.removeView(bannerView);
			bannerParent = null;
		}
		bannerView = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (bannerView != null) {
			// Rows built by the superclass are treated as LinearLayouts so the banner can be
			// inserted as their first child.
			LinearLayout parentView = (LinearLayout) v;
			try {
				if (position == bannerPosition) {
					// Remove the banner from its previous row first; adding a view that already
					// has a parent throws IllegalStateException.
					if (bannerParent != null) {
						bannerParent.removeView(bannerView);
					}
					// change banner
					((TopicListController) listManager).bindBanners(false);

					parentView.addView(bannerView, 0);
					bannerParent = parentView;
				} else {
					// A recycled row that held the banner is now drawing another position, so the
					// banner is taken out of it.
					if (bannerParent == parentView) {
						parentView.removeView(bannerView);
						bannerParent = null;
					}
				}
			} catch (Exception e) {
			}
		}

		return v;
	}
}
