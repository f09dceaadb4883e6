/*
 * Builds a layout holding one indeterminate progress spinner centred in it; the constructor adds
 * the spinner as soon as the superclass is set up.
 */
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taobao.reader.R;

public class LoadingView extends RelativeLayout
{
    public LoadingView(Context context)
    {
        super(context);
        setupProgressBar(context);
    }
    
    private void setupProgressBar(Context context)
    {
    	float density = context.getResources().getDisplayMetrics().density;
        // Converts 90 density-independent units to pixels, e.g. density 2.0 gives 180 px; the cast
        // drops any fraction.
        int dim = (int) (90.0f * density);
        
        ProgressBar bar = new ProgressBar(context);
        bar.setId(102);
        bar.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress_style));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim, dim);
        params.addRule(CENTER_IN_PARENT);
        addView(bar, params);
    }
}
