/*
 * Shows the start screen by fading its layout from half to full opacity over two seconds, then
 * opens MainActivity and closes itself. While the fade runs, a background thread asks the server
 * for version information using a time-based key, and ContactUtil.checkErrorCode reacts to the
 * reply. Registering with ActivityManagerUtil lets the back button close every listed activity at
 * once.
 */
package com.bellenor.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.GetContentListInterfaces;
import com.bellenor.util.ACache;
import com.bellenor.util.ActivityManagerUtil;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.web.WebConnectUtil;

public class ADActivity extends BaseActivity {

    private ACache mACache;

    @Override
    public void setView() {
        ActivityManagerUtil.getInstance();
        ActivityManagerUtil.addToList(this);
        setContentView(R.layout.activity_ad);
        // A second copy of the layout is inflated so the animation can be attached to it. The
        // setContentView(view) call below replaces the layout set just above.
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.activity_ad, null);// layout文件夹下的activity_ad布局

        // The cache must be ready before the animation ends, because onAnimationEnd reads uid from
        // it.
        mACache = ACache.get(getBaseContext());
        getVersion();
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f); // 动画设置
        animation.setDuration(2000); // 设置动画显示时间
        // 动画结束后跳转到下一个activity
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //第二次打开
                if (mACache.getAsString("uid") != null) {
                    startActivity(new Intent(ADActivity.this, MainActivity.class));
                    finish();

                } else {
                    //第一次打开
                    startActivity(new Intent(ADActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
        view.setAnimation(animation);
        setContentView(view);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onBackPressed() {
        // Back finishes every activity registered through ActivityManagerUtil, this one included,
        // rather than only leaving this screen.
        ActivityManagerUtil.finishAllActivity();
    }

    private void getVersion () {
        new Thread(new Runnable() {
            public void run() {
                // Looper.prepare gives this background thread its own message queue; the thread
                // ends once the answer is checked.
                Looper.prepare();
                String time = ContactUtil.getTime(getApplicationContext());
                // When getTime returns "-1", the request is skipped and no version check is made.
                if (!time.equals("-1")) {
                    GetContentListInterfaces interfaces = new GetContentListInterfaces();
                    interfaces.setSecure_time(time);
                    // The key is derived from the numeric time. A time that is not a valid int
                    // makes parseInt throw on this thread.
                    interfaces.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
                    interfaces.setDevice_id(ContactUtil.getImei(getApplicationContext()));
                    String json = WebConnectUtil.getConnectionResult("get_version.php", GsonUtil.objectToJson(interfaces), null);
                    Log.e("getversion:", json);
                    ContactUtil.checkErrorCode(json, getApplicationContext());
                }
            }
        }).start();
    }

}
