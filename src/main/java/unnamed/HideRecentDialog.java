/*
 * Shows a dimmed bottom dialog with a cancel button and a hide button for one recent item. Cancel
 * only dismisses. Hide records a tracking event, marks the item in BookDao with flag 1, then
 * dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class HideRecentDialog extends BottomDialog implements View.OnClickListener {
    
    /**
     * Set only after the base constructor has run getView, so it is read in onClick and never
     * during view setup.
     */
    private String itemId;

    public HideRecentDialog(Activity activity, String id) {
        super(activity, R.style.Dialog_BottomPopDimed);
        this.itemId = id;
    }

    @Override
    protected View getView(Dialog dialog) {
        // Both buttons route to this dialog's onClick, which tells them apart by view id.
        View rootView = inflateView(R.layout.bookshelf_hide_recent_dialog);

		View tvCancle = rootView.findViewById(R.id.tv_cancle);
		tvCancle.setOnClickListener(this);

		View tvDelete = rootView.findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(this);
        return rootView;
    }

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.tv_cancle) {
			dismiss();
		} else if (vId == R.id.tv_delete) {
			TBS.Adv.trackControl(CT.Button, "recentItemHide");
			BookDao.setHideFromRecent(getContext(), itemId, 1);
			dismiss();
		}
	}

}
