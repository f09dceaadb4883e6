/*
 * Lays out the combined list as: rank1 header at 0, rank1Size inner rows, rank1 footer, rank2
 * header, rank2Size inner rows, rank2 footer. The count is taken from the inner adapter plus four.
 * The two section sizes therefore have to add up to the inner count for the footers to land at the
 * end. Header and footer rows come from the subclass's create methods, and every other row is
 * forwarded to the inner adapter at a shifted position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * Wraps an inner adapter holding two ranks one after another and puts a
 * header and a footer row around each of them.
 */
public abstract class RankMergeAdapter extends BaseAdapter {
	private RankSetPage.RankCategory rank1;
	private int rank1Size;
	private RankSetPage.RankCategory rank2;
	private int rank2Size;
	private Adapter innerAdapter;
	
	public void setRanks(RankSetPage.RankCategory rank1, RankSetPage.RankCategory rank2) {
		this.rank1 = rank1;
		this.rank2 = rank2;
	}
	
	public void setInnerAdapter(Adapter adapter) {
		innerAdapter = adapter;
	}
	
	/**
	 * Must match how the inner adapter's items are split between the two ranks, since every header
	 * and footer position is derived from these two sizes.
	 */
	public void setSectionSizes(int listNum1, int listNum2) {
		this.rank1Size = listNum1;
		this.rank2Size = listNum2;
	}
	
	/**
	 * The inner adapter is kept, so with sizes 0 the headers and footers collapse onto positions 0
	 * to 3.
	 */
	public void clearRanks() {
		this.rank1 = null;
		this.rank2 = null;
		
		this.rank1Size = 0;
		this.rank2Size = 0;
	}
	
	@Override
	public int getCount() {
		// With no inner adapter the list is empty.
		int count = 0;
		if(innerAdapter != null) {
			// two headers and two footers
			count = innerAdapter.getCount() + 4;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Header and footer rows both map to their rank category object.
		if(isRank1Position(position)) {
			if(rank1 != null) {
				return rank1;
			}
			return null;
		} else if(isRank2Position(position)) {
			if(rank2 != null) {
				return rank2;
			}
			return null;
		}
		int innerPos = toInnerPosition(position);
		if(innerAdapter != null && innerPos < innerAdapter.getCount() && innerPos >= 0) {
			return innerAdapter.getItem(innerPos);
		}
		return null;
	}
	
	private boolean isRank1Position(int position) {
		return position == rank1HeaderPosition() 
				|| position == rank1FooterPosition();
	}
	
	private boolean isRank2Position(int position) {
		return position == rank2HeaderPosition() 
				|| position == rank2FooterPosition();
	}
	
	private boolean isHeaderPosition(int position) {
		return position == rank1HeaderPosition() 
				|| position == rank2HeaderPosition();
	}
	
	private boolean isFooterPosition(int position) {
		return position == rank1FooterPosition() 
				|| position == rank2FooterPosition();
	}
	
	private int rank1HeaderPosition() {
		return 0;
	}
	
	private int rank1FooterPosition() {
		return rank1Size + 1;
	}
	
	private int rank2HeaderPosition() {
		return rank1Size + 2;
	}
	
	private int rank2FooterPosition() {
		// The 4 counts the two headers and two footers: with sizes 3 and 2 the rank2 footer sits
		// at 8, the last of 9 rows.
		return rank1Size + rank2Size + 4 - 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 is a header, 1 a footer, 2 an inner row; -1 is the list view's ignore type, so such
	 * views are not recycled.
	 */
	@Override
	public int getItemViewType(int position) {
		if(isHeaderPosition(position)) {
			return 0;
		}
		
		if(isFooterPosition(position)) {
			return 1;
		}
		
		int innerPos = toInnerPosition(position);
		if(innerAdapter != null && innerPos < innerAdapter.getCount() && innerPos >= 0) {
			return 2;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		int innerPos = 0;
		if(type == 2) {
			innerPos = toInnerPosition(position);
			if(innerPos < 0) {
				innerPos = 0;
			}
			return innerAdapter.getView(innerPos, convertView, parent);
		} else if(type == 0) {
			RankSetPage.RankCategory rank = null;
			if(position == rank1HeaderPosition()) {
				rank = rank1;
			} else if(position == rank2HeaderPosition()) {
				rank = rank2;
			}
			return createHeaderView(rank, convertView, parent);
		} else if(type == 1) {
			RankSetPage.RankCategory rank = null;
			if(position == rank1FooterPosition()) {
				rank = rank1;
			} else if(position == rank2FooterPosition()) {
				rank = rank2;
			}
			return createFooterView(rank, convertView, parent);
		} else {
			// Positions of no known type still get a footer view, built with a null rank.
			return createFooterView(null, convertView, parent);
		}
	}
	
	// header and footer positions are returned unchanged
	private int toInnerPosition(int position) {
		if(isHeaderPosition(position) 
				|| isFooterPosition(position)) {
			return position;
		}
		
		int innerPosition = 0;
		// With rank1Size 3, positions 1 to 3 become inner 0 to 2 (skipping one header), and
		// positions 6 and 7 become inner 3 and 4 (skipping header, footer and header).
		if(position < rank1FooterPosition()) {
			innerPosition = position - 1;
		} else if(position < rank2FooterPosition()){
			innerPosition = position - 3;
		} else {
			// Positions past the rank2 footer have no inner item.
			innerPosition = -1;
		}
		
		return innerPosition;
	}
	
	public abstract View createHeaderView(RankSetPage.RankCategory rank, View convertView, ViewGroup parent);
	
	public abstract View createFooterView(RankSetPage.RankCategory rank, View convertView, ViewGroup parent);
}
