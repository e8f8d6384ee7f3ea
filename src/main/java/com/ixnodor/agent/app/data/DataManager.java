/*
 * Buffers collected beans in a bounded static deque and starts the background threads around it: a
 * DataProcessor drains the deque, while DataSendWorker and UserInfoSendWorker upload on their own
 * cycles.
 */
package com.ixnodor.agent.app.data;

import android.content.Context;

import com.ixnodor.agent.app.mobile.bean.BaseBean;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;

import java.util.concurrent.LinkedBlockingDeque;

public class DataManager {
	//用于存放待存入数据库的数据(Queue or Deque)	
	private static volatile LinkedBlockingDeque<BaseBean> msgQueue;

	static {
		// Capacity 2048; once the deque is full, insert drops new beans instead of blocking the
		// caller.
		msgQueue = new LinkedBlockingDeque<BaseBean>(2048);
	}

	/**
	 * Each call starts three new threads, all sharing the one static deque.
	 */
	public static void dataManagerInit(Context mContext) {
		ViewProcessor.initSendQuitViewData(mContext);

		//启动DataProcessor线程，待存入数据库的数据处理线程
		DataProcessor dataProcessor = new DataProcessor("CWSDK-Data-Processor", msgQueue);
		dataProcessor.setPostDelayTime(2 * 1000L);
		dataProcessor.start();

		//启动DataSendThread相关线程
		DataSendWorker dataSendWorker = new DataSendWorker("CWSDK-Data-Worker");
		dataSendWorker.setPostDelayTime(4 * 1000L);
		dataSendWorker.start();

		//启动UserInfoSendWorker
		UserInfoSendWorker userInfoSendWorker = new UserInfoSendWorker("CWSDK-UserInfo-Worker");
		userInfoSendWorker.setPostDelayTime(4 * 1000L);
		userInfoSendWorker.start();
	}

	public static void insert(BaseBean data) {
		try {
			msgQueue.offer(data);
		} catch (Exception e) {
		}
	}

	/**
	 * Skips the deque and runs the collect check, store or send on the caller's thread.
	 */
	public static void insertToSqlite(BaseBean data) {
		DataProcessor.insert(data);
	}
}
