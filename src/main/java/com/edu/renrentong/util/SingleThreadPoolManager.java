/*
 * Lazily creates one shared single-thread executor, so tasks passed to addTask run one after
 * another, in the order they were submitted, on a background thread.
 */
package com.edu.renrentong.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadPoolManager {
    private static SingleThreadPoolManager manager;
    public ExecutorService service;
    private SingleThreadPoolManager() {
        service = Executors.newSingleThreadExecutor();
    }
    public static SingleThreadPoolManager getInstance(){
        if(manager==null){
            manager = new SingleThreadPoolManager();
        }
        return manager;
    }
    public void addTask(Runnable runnable){
        // The Future returned by submit is discarded, so an exception thrown by the task is held
        // inside it and not reported.
        service.submit(runnable);
    }
}
