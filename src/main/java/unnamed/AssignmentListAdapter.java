package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taobao.reader.R;

public class AssignmentListAdapter extends ArrayAdapter<Integer> {

    private Context context;

    public AssignmentListAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Only inflates the row layout and binds no item data. A recycled view is returned as is.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context ctx = getContext();
        View view = convertView;

        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.assignment_list_item1, parent, false);
        }

        return view;
    }
}
