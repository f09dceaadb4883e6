package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taobao.reader.R;

public class AssignmentListAdapter extends ArrayAdapter<Assignment> {

    private Context context;
    private View.OnClickListener listener;

    public AssignmentListAdapter(Context context, View.OnClickListener listener) {
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows the assignment's name, and its award button enabled once it is finished. The row and
     * the button carry the assignment as their tag for the click listener.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context ctx = getContext();
        View view = convertView;

        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.assignment_list_item1, parent, false);
        }

        Assignment assignment = getItem(position);
        ((TextView) view.findViewById(R.id.tv_assignment_name)).setText(assignment.data.name);
        View award = view.findViewById(R.id.btn_assignment_awards);
        award.setEnabled(assignment.isFinished());
        award.setTag(assignment);
        award.setOnClickListener(listener);
        view.setTag(assignment);
        view.setOnClickListener(listener);
        return view;
    }
}
