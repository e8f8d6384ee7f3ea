/*
 * Runs Runnable tasks on one fixed pool of 20 threads shared by every caller. Tasks beyond 20
 * running ones wait in the pool's queue.
 */
package com.ixnodor.agent.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 添加线程任务线程池，执行工具类
 */
public class ThreadPoolUtil {

	private static ExecutorService fixedThreadPool =  Executors.newFixedThreadPool(20);
	
	private static void initThreadPool(){
		if(fixedThreadPool == null){
			fixedThreadPool = Executors.newFixedThreadPool(20);
		}
	}
	
	/**
	 * 添加线程任务
	 * @param run 线程任务
	 */
	public static void addThreadPoolTask(Runnable run)
	{
		initThreadPool();
		fixedThreadPool.execute(run); 
	}
	
}
