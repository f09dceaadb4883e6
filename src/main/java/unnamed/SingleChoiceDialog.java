/*
 * Bottom dialog that shows a list of strings to choose from, with a cancel button that dismisses
 * it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taobao.reader.R;

public class SingleChoiceDialog extends BottomDialog implements View.OnClickListener {

	private ListView listView;
	
	public SingleChoiceDialog(Activity owner, String[] items) {
		super(owner);
		
		listView = 	(ListView) findViewById(R.id.listview_choice);
		// Each string fills the text view inside the given row layout.
		listView.setAdapter(new ArrayAdapter<String>(owner, R.layout.reader_dialog_listitem, R.id.textview_nav_chapter_name, items));
		findViewById(R.id.text_view_cancel).setOnClickListener(this);
	}
	
	/**
	 * Item clicks go only to this listener; the dialog stays open unless the listener dismisses
	 * it.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
	
	@Override
	protected View getView(Dialog dialog) {
		return inflateView(R.layout.single_choice_dialog);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.text_view_cancel) {
			dismiss();
		}
	}

}
