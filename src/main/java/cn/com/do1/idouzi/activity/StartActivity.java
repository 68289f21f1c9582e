/*
 * Shows a splash layout for three seconds and then forwards to one of two start screens. A Timer
 * fires once after the delay, stops itself and signals a main-thread Handler, which calls
 * naviToIndex. A stored flag selects SwitchViewDemoActivity while it is true and AnotherStart
 * afterwards, because naviToIndex clears the flag on its first pass.
 */
package cn.com.do1.idouzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.scoll.SwitchViewDemoActivity;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends CmccDSActivity
{

    private Context context;
    public RelativeLayout startLayout;
    public Timer timer = new Timer();
    public TimerTask task = new MyTimerTask();
    public class MyTimerTask extends TimerTask
    {
        public void run()
        {
            // Cancelling on the first run means the one-second period never repeats; navigation
            // goes through the handler because this code runs on the timer thread.
            timer.cancel();
            timer.purge();
            timer = null;
            handler.sendEmptyMessage(0);
        }
    }

    public Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            naviToIndex();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        context = this;
        startLayout = (RelativeLayout) findViewById(R.id.startLaout);
        timer.schedule(task, 3000, 1000);
    }

    public void naviToIndex()
    {
        if (constants.getYinDao())
        {
            Intent intent = new Intent(context, SwitchViewDemoActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(context, AnotherStart.class);
            startActivity(intent);
            finish();
        }
       
        
        constants.saveYinDao(false);
    };

}
