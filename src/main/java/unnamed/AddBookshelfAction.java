/*
 * Action-bar action whose performAction has the ReadBookActivity it was built with show its
 * add-to-bookshelf dialog.
 */
package unnamed;

import android.view.View;

import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.widget.actionbar.BackAction;

public class AddBookshelfAction extends BackAction {

	public AddBookshelfAction(ReadBookActivity activity) {
		super(activity);
		
	}
	
	
	@Override
	public void performAction(View view) {
		
		((ReadBookActivity)mActivity).showAddBookshelfDialog();
	}

}
