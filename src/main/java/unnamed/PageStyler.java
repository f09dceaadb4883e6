/*
 * Picks a panel style by theme number (5 gets the night style, any other value the day style),
 * refreshes it, and then walks a view tree, handing each view to that style; reset swaps the style
 * in place.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Applies the panel style of a theme to a view tree; theme 5 uses the
 * night style, every other theme the day style.
 */
public class PageStyler {		
	private Context context;
	private ReaderTheme renderer;
	
	/**
	 * Any exception from refreshStyles is swallowed, so construction still finishes with the style
	 * object set.
	 */
	public PageStyler(Context context, int theme)
	{
		this.context = context;
		
		if(theme == 5)
		{
			this.renderer = new NightPanelStyle(this.context, theme);
		}
		else
		{
			this.renderer=new DayPanelStyle(this.context, theme);
		}
		try
		{
			renderer.refreshStyles();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Same selection as the constructor, so a later getBackground or walk uses the new style.
	 */
	public void reset(Context context, int theme)
	{
		this.context = context;
		
		if(theme == 5)
		{
			this.renderer = new NightPanelStyle(this.context, theme);
		}
		else
		{
			this.renderer=new DayPanelStyle(this.context, theme);
		}
		try
		{
			renderer.refreshStyles();
		}
		catch(Exception e)
		{

		}
	}
	
	public Drawable getBackground()
	{
		if(renderer==null)
		{
			return null;
		}
		else
		{
			return this.renderer.getPanelBackground();
		}
	}
	
    /**
     * Returns the style's font color.
     */
    public int getTopInset() {    	
        return this.renderer.getFontColor();
    }
     
    public int getBottomInset() {                	
        return this.renderer.getStyleId();
    }    
        

	/**
	 * Styles only the first child of the content frame, which is the root of the layout the
	 * activity set, and skips finishing activities.
	 */
	public void applyToActivity(Activity activity) {
		if(activity==null||activity.isFinishing())
		{
			return;
		}
		ViewGroup contentView= (ViewGroup)activity.findViewById(android.R.id.content);
		View viewRoot= contentView.getChildAt(0);
		applyRecursively(viewRoot);

	}

	public void applyToView(View view) {
          applyRecursively(view);
	}
	
	/**
	 * Pre-order walk: a group is styled before its children, so child styles applied later take
	 * precedence over anything the group pass sets on them.
	 */
	private void applyRecursively(View view)
	{
		if (view==null)
			return;

		if (view instanceof ViewGroup)
		{
			 ViewGroup viewGroup= (ViewGroup) view;
			 if (this.renderer!=null)
			 {
			     this.renderer.applyStyleToView(view);
			 }
			    
		     for (int i = 0 ; i < viewGroup.getChildCount() ; i++) 
		     {
		    	 View childTemp= viewGroup.getChildAt(i);
		    	 applyRecursively(childTemp);
		     }			
		}
		else
		{
			if (this.renderer !=null)
			{
				renderer.applyStyleToView(view);
			}
		}
	}
}
