/*
 * Produces alert feedback: vibration through the Vibrator service, and the default sound by
 * posting a notification. showTip reads two switches from the config preferences file and triggers
 * each effect that is enabled.
 */
package com.alravio.corp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;

import com.alravio.corp.R;

import java.util.Random;

public class TipHelper {
	/**
     * 实现手机振动 
     * @param context 
     * @param milliseconds 振动的时间长度 
     */  
    public static void Vibrate(Context context, long milliseconds)   
    {  
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);  
        vib.vibrate(milliseconds);     
    }        
    /**
     * 实现手机震动
     * @param context
     * @param pattern 自定义震动模式, 如 new long[]{500,200,400,300}
     * @param isRepeat 是否反复震动, 如果是true, 从模式的第二项起反复执行
     */  
    public static void Vibrate(Context context, long[] pattern, boolean isRepeat)   
    {  
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);    
        // Repeat index 1 loops the pattern from its second element until the vibrator is
        // cancelled; -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);  
    }  
    /**
     * 通过通知播放默认提示音
     * @param context
     * @return 返回为当前播放的声音对应的ID, 该ID用于cancel取消过程
     */  
    public static int PlaySound(Context context)   
    {     
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
        Notification nt = new Notification();  
        nt.defaults = Notification.DEFAULT_SOUND;  
        nt.icon = R.drawable.logo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mgr.createNotificationChannel(new NotificationChannel("tone", "提示音", NotificationManager.IMPORTANCE_DEFAULT));
            // On Android O and later a notification without a channel is not shown, so the channel
            // is created and the notification is rebuilt onto it. Creating a channel that already
            // exists has no effect.
            nt = Notification.Builder.recoverBuilder(context, nt).setChannelId("tone").build();
        }
        // A random id makes each call post a separate notification instead of replacing the
        // previous one. The returned id can be passed to NotificationManager.cancel.
        int soundId = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);  
        mgr.notify(soundId, nt);  
        return soundId;  
      }    
    
    
  //根据设置播放提示音和振动
  	public static void showTip(Context context) {
  		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
  		// Both switches default to true, so the sound and a one-second vibration play until the
  		// config file stores false.
  		boolean isVoice = sp.getBoolean("isVoice", true);
  		boolean isVibrator = sp.getBoolean("isVibrator", true);
  		if(isVoice)
  		{
  			TipHelper.PlaySound(context);
  		}
  		if(isVibrator)
  		{
  			TipHelper.Vibrate(context, 1000);
  		}
  	}
}
