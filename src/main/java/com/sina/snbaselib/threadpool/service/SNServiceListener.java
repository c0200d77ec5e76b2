/*
 * Callback through which a listener is handed an Intent.
 */
package com.sina.snbaselib.threadpool.service;

import android.content.Intent;

public interface SNServiceListener {

    public void onIntent(Intent aIntent);

}
