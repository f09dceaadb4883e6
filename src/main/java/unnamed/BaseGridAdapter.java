package unnamed;
/* SKELETON-H5 */
public abstract class BaseGridAdapter extends android.widget.BaseAdapter {
}
