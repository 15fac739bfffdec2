/*
 * Shows the signed-in user's points on a screen with no title bar. onCreate binds the views, reads
 * the cached user record from MySharedPreferences and writes its points value, with a suffix, into
 * the text view. Tapping the image closes the screen.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.utils.MySharedPreferences;

public class IntegralQueryActivity extends Activity implements OnClickListener {

	private ImageView integral_query_iv;
	private TextView integral_query_tv;
	private UserLoadingInfoBean ulib;
	private String integral;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral_query);
		initView();
		ulib=MySharedPreferences.getUserDataInfo(this);
		integral = ulib.getIntegral();
		// Only the exact text "null" selects the fallback message; any other string, including an
		// empty one, is shown with the suffix appended.
		if(!integral.equals("null")){
			integral_query_tv.setText(integral+"积分");
		}else{
			integral_query_tv.setText("您还没有获得任何积分哦！");
		}
	}
	private void initView() {
		integral_query_iv = (ImageView) findViewById(R.id.integral_query_iv);
		integral_query_tv = (TextView) findViewById(R.id.integral_query_tv);
		integral_query_iv.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_query_iv:
			finish();
			break;

		default:
			break;
		}

	}

}
