package com.ixnodor.agent.app.mobile.h5.xwalkview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.CalledByXWalkView;

import org.xwalk.core.XWalkView;

public class CWXWalkView extends XWalkView {

	public CWXWalkView(Context context) {
		super(context);
		this.initXWalkView();
	}

	public CWXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.initXWalkView();
    }

	public CWXWalkView(Context context, Activity activity) {
        super(context, activity);
		this.initXWalkView();
    }

	private void initXWalkView(){
		if (ConfigModel.getInstance().isCollect(3)) {
			CLog.i("XWalkViewH5 add javascriptInterface.");
			super.addJavascriptInterface(new CalledByXWalkView(), "jsinterface");
		}
	}

}
