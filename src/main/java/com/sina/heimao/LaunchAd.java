/*
 * Full-screen launch ad screen that downloads the ad image named by the "img" extra and then hands
 * off to MainTabActivity. The OkHttp download finishes on a background thread and reports back
 * through the Handler as a SUCCESS message carrying the bytes, or as FALL. SUCCESS shows the image
 * and starts a three-second countdown that opens the home screen. FALL opens the home screen at
 * once. The skip button, the detail button, the countdown and onDestroy each cancel or end the
 * timer, so that at most one path leaves the screen.
 */
package com.sina.heimao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.sina.heimao.simalog.SimaStatisticManager;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LaunchAd extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {


    private Button mToPage;
    private ImageButton mSkip;
    private ImageView imageView;

    /**
     * Values of Message.what, shared by the network callback and the Handler.
     */
    private final static int SUCCESS = 1;
    private final static int FALL = 2;

    /**
     * Created only once the image has been shown, so it stays null while the download is running
     * or after a failure; every cancel checks it for null.
     */
    CountDownTimer mTimer;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch the
     * views even though the network callbacks do not.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 已跳过或已进入详情时不再计时，也不再打开首页
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SUCCESS:
                    byte[] b = (byte[]) msg.obj;
                    // 将byte[]转为bitmap
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    imageView.setImageBitmap(bitmap);
                    // The countdown starts only after the image is visible, so the ad is on screen
                    // for the full three seconds.
                    animateFn();
                    break;
                case FALL:
                    openHome();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_ad);
        mToPage = (Button) findViewById(R.id.ad_button);
        mSkip = (ImageButton) findViewById(R.id.ad_skip);
        imageView = (ImageView) findViewById(R.id.ad_fullscreen);
        // The same extras are later forwarded unchanged when the user taps through to the ad, so
        // they must stay available to the click listener.
        final Bundle bdata = this.getIntent().getExtras();
        getHttpBitmap(bdata.getString("img"));

        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimaStatisticManager.get().sendSimaCustomEvent("open_skip", "sys", "click", "open_skip", "","");
                if (mTimer != null) {
                    mTimer.cancel();
                }

                openHome();
            }
        });
        // Tapping the ad opens the home screen with the full launch bundle; MainTabActivity reads
        // adLaunchTag, type and link from it to open the ad target.
        mToPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimaStatisticManager.get().sendSimaCustomEvent("open_view", "sys", "click", "open_view", "","");
                if (mTimer != null) {
                    mTimer.cancel();
                }
                Intent intent = new Intent(LaunchAd.this, MainTabActivity.class);
                intent.putExtras(bdata);
                startActivity(intent);
                finish();

            }
        });
    }

    private void openHome() {
        startActivity(new Intent(LaunchAd.this, MainTabActivity.class));
        finish();
    }

    public void animateFn() {

        // 3000 ms in total with 1000 ms ticks; onTick does nothing, so the only effect is the call
        // to openHome after three seconds.
        mTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                openHome();
            }
        }.start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // 返回键离开广告后，倒计时不再打开首页
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Starts an asynchronous request and returns at once; the outcome reaches the Handler as a
     * message.
     */
    private void getHttpBitmap(String url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = OkHttp3Instrumentation.build(new Request.Builder().url(url));
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                handler.sendEmptyMessage(FALL);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any response that arrives, whatever its status code, is sent down the SUCCESS
                // path; only a failure to get a response leads to FALL.
                byte[] bytes = response.body().bytes();
                Message message = handler.obtainMessage();
                message.obj = bytes;
                message.what = SUCCESS;
                handler.sendMessage(message);
            }
        });


    }

}
