/*
 * Guide overlay for the magazine reader, built on UserGuideManager: it looks up the finger image
 * once the content view exists and, on each page change, notifies a MagazineActivity host with the
 * inherited currentPosition.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.manager.UserGuideManager;

public class MookUserGuide  extends UserGuideManager{

	ImageView fingerView;
	
	public MookUserGuide(Activity acitivity, int frameIndex,
			DialogInterface.OnDismissListener onDismissListener) {
		super(acitivity, frameIndex, onDismissListener);
	}

	@Override
	protected void initViews() {
		fingerView = (ImageView) contentView.findViewById(R.id.mook_helper_finger);	
	}

	@Override
	public void onPageSelected(int position) {
		if(activity!=null&&activity instanceof MagazineActivity){
			((MagazineActivity)activity).onUserGudiePageSelect(currentPosition);
		}
	}
	
	/**
	 * Position 0 returns the cached view, 1 is looked up on each call, and any other position
	 * gives null.
	 */
	public ImageView getFingerView(int position) {
		if (position == 0) {
			return fingerView;
		} else if (position == 1) {
			return (ImageView) contentView.findViewById(R.id.mook_helper_finger2);
		} else {
			return null;
		}
	}
}
