/*
 * Shows the mook-all web page from the configured server and reports a title as the page label.
 * The title comes from newInstance or, after the system recreates the fragment, from the
 * extra_title argument.
 */
package com.taobao.reader.ui.mook.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.reader.web.CommonWebFragment;

import unnamed.AndroidUtil;
import unnamed.EnvironmentConfig;
import unnamed.Labeled;

/**
 * <p>展示 mook-all 网页的页面 <br/></p>
 * 
 */
public class MookAllWebFragment extends CommonWebFragment implements Labeled {

	private String title = null;
	
	public MookAllWebFragment() {
	}
	
	/**
	 * 创建新的实例
	 * 
	 * @param title
	 */
	public static MookAllWebFragment newInstance(String title) 
	{
		MookAllWebFragment webFragment = new MookAllWebFragment();
		// With an empty title no arguments are stored, so getLabel returns null.
		if (TextUtils.isEmpty(title) == false) {
			webFragment.title = title;
			Bundle bundle = new Bundle();
			bundle.putString("extra_title", title);
			webFragment.setArguments(bundle);
		}
		return webFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments survive recreation but the field does not, so the title is restored from them.
		if (getArguments() != null && title == null) {
			title = getArguments().getString("extra_title");
		}
		useSoftwareLayer();
	}
	
	/**
	 * 加载 mook-all 页面
	 */
	protected void useSoftwareLayer() {
		// Built from the server address in EnvironmentConfig, so the page follows whichever
		// environment is configured.
		loadUrl(EnvironmentConfig.getInstance().getServerUrl() + "/client/mook-all.php");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (AndroidUtil.isNetworkAvailable(getActivity()) == false) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public String getLabel() {
		return title;
	}

}
