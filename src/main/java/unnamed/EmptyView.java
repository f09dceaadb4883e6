package unnamed;
/* SKELETON-H5 */
public class EmptyView extends android.widget.LinearLayout {
public EmptyView(android.content.Context c){super(c);}
public EmptyView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
