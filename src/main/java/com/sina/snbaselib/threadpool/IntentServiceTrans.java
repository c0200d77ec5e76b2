/*
 * Lets a subclass receive Intents through the manager's listener registry. Each instance registers
 * itself with SNThreadPoolManager under its name when constructed, and onIntent forwards every
 * non-null Intent to the subclass's onHandleIntent.
 */
package com.sina.snbaselib.threadpool;

import android.content.Intent;
import android.text.TextUtils;

import com.sina.snbaselib.SNBaseLibManager;
import com.sina.snbaselib.threadpool.exception.SNServiceException;
import com.sina.snbaselib.threadpool.service.SNServiceListener;

/**
 * Description:非极端情况下替代IntentService
 *
 * 启动的时候调用SNThreadPoolManager.getInstance().startService()即可
 */
public abstract class IntentServiceTrans implements SNServiceListener {

    private String name;

    public IntentServiceTrans(String name){
        init(name);
    }

    /**
     * 非debug模式下允许存在空名字的Service
     * **/
    private void init(String name) {
        // An empty name throws only in debug mode; otherwise it is registered as given.
        if(TextUtils.isEmpty(name) && SNBaseLibManager.getInstance().debug()){
            throw new SNServiceException("name is empty!!!");
        }

        this.name = name;
        // Registration happens in the constructor, so getServiceListener(name) can find the
        // instance as soon as it exists.
        SNThreadPoolManager.getInstance().addListener(name, this);
    }

    /**
     * 把非空的Intent交给onHandleIntent处理
     * **/
    @Override
    public void onIntent(Intent intent) {
        if(intent != null){
            onHandleIntent(intent);
        }
    }

    /**
     * 处理传入的Intent
     * **/
    protected abstract void onHandleIntent(Intent intent);

}
