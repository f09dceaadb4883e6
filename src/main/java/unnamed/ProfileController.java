/*
 * Loads the user's reading statistics through the BaseMallLoader flow, using a ProfileLoader that
 * requests /getReadingProfile.do with an eight-week query parameter. It then maps the result for a
 * ProfileListener: valid data goes to onDataReady, and empty or invalid data hides the loading
 * view and reports error 1. A load failure is passed on only when its code is 1015, and is then
 * reported as error 2.
 */
package unnamed;

import android.app.Activity;

import com.taobao.reader.R;

public class ProfileController extends BaseMallLoader<ReadStatsDO>
{
	public static interface ProfileListener
	{
		public void onDataReady(ReadStatsDO data);

		public void onError(int errorType);
	}
	
	
	static class ProfileLoader extends DataLoader<ReadStatsDO>
	{
		protected ProfileLoader(Activity activity)
		{
			super(activity);
		}
		@Override
		protected String getQueryParams()
		{
			//这里添加特定查询参数
			return "&weeks=8";
		}
		
		@Override
		protected Class<ReadStatsDO> getDataClass()
		{
			return ReadStatsDO.class;
		}
		
		@Override
		protected String getPath()
		{
			return "/getReadingProfile.do";
		}	
	}
	
	
	private ProfileListener listener = null;

	public ProfileController(Activity activity)
	{
		super(activity);
	}

	public void setListener(ProfileListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected int getContentLayoutId()
	{
		return R.id.rl_profile_content_layout;
	}

	@Override
	public DataLoader<ReadStatsDO> getLoader()
	{
		// A new loader is built on each call, so no loader state is shared between requests.
		return new ProfileLoader(activity);
	}

	@Override
	public void onData(ReadStatsDO data)
	{
		super.onData(data);
		// The listener is read once into a local variable, so the null check and the call use the
		// same listener.
		ProfileListener toCall = listener;
		if (toCall != null)
		{
			if (data != null && data.isValid())
			{
				toCall.onDataReady(data);
			}
			else
			{
				hideLoading();
				toCall.onError(1);
			}
		}
	}

	@Override
	public void onError(LoadError error)
	{
		super.onError(error);
		ProfileListener toCall = listener;
		// Other error codes get only the superclass handling, and the listener hears nothing about
		// them.
		if(toCall != null && error.errorCode == 1015)
			toCall.onError(2);
	}
}
