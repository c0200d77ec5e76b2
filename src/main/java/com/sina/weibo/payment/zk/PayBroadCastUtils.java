/*
 * Defines two broadcast action names and two receivers that hold their owning Context through a
 * WeakReference, so a registered receiver does not by itself keep that Context alive.
 * CloseCashierReceiver finishes its owner when the owner is an Activity that is still running.
 * WxPayFinishReceiver rebuilds a WeChat PayResp from the intent extras, copies selected fields
 * into a map and passes it to ZK.call as "wb.onaction" along with the id and isolate given at
 * construction. Registering and unregistering the receivers is left to callers.
 */
package com.sina.weibo.payment.zk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.kkmofang.zk.core.ZK;

import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 接收广播的工具类。
 */

public class PayBroadCastUtils {
	/**
	 * Neither receiver checks the intent action itself, so these constants only matter through the
	 * IntentFilter a caller registers with.
	 */
	public static final String RECEIVER_ACTION_CLOSE_CASHIER = "com.sina.weibo.payment.action.CLOSE_CASHIER";
	public static final String RECEIVER_ACTION_FINISH_WXPAY = "com.sina.weibo.payment.action.WXPAY_FINISH";

	/**
	 * 接受收银台广播
	 */
	public static class CloseCashierReceiver extends BroadcastReceiver {
		private WeakReference<Context> weakContext;

		public CloseCashierReceiver(Context context) {
			this.weakContext = new WeakReference<Context>(context);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Context owner = weakContext.get();
			// instanceof is false for null, so a collected owner or a non-Activity Context makes
			// the broadcast a no-op.
			if (owner instanceof Activity) {
				Activity activity = (Activity) owner;
				// Checking isFinishing keeps a repeated broadcast from calling finish on an
				// Activity already closing.
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * 接受微信回调广播
	 */
	public static class WxPayFinishReceiver extends BroadcastReceiver {
		private WeakReference<Context> weakContext;
		/**
		 * id and isolate are only stored and passed unchanged into ZK.call on each broadcast.
		 */
		private long id;
		private long isolate;

		public WxPayFinishReceiver(Context context, long id, long isolate) {
			weakContext = new WeakReference<Context>(context);
			this.id = id;
			this.isolate = isolate;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Context owner = weakContext.get();
			// If the owner has been collected, the result is dropped and nothing reaches ZK.
			if (owner != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					PayResp payResp = new PayResp();
					payResp.fromBundle(bundle);
					Map<String, Object> map = new HashMap<>();
					map.put("prepayId", payResp.prepayId);
					map.put("extData", payResp.extData);
					map.put("returnKey", payResp.returnKey);
					// errCode is an int and is sent as a string, e.g. -2 becomes "-2".
					map.put("errCode", payResp.errCode+"");
					map.put("errStr", payResp.errStr);
					Log.d("zk",payResp.errCode+";"+payResp.errStr);
					ZK.call("wb.onaction", new Object[]{id, map}, isolate, false);
				}
			}
		}
	}

}
