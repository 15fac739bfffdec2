/*
 * Pops up a bar of up to three buttons at the top of the window and reports the pressed button to
 * the caller's Handler. The constructor builds and shows the popup at once, then labels the
 * buttons from title. onClick closes the popup and, for anything but the back area, posts a
 * message carrying the caller's what code.
 */
package com.alravio.corp.ui.school.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alravio.corp.R;

public class PopSet implements View.OnClickListener {
	private PopupWindow popupWindow;
	private View v;
	private Handler handler;
	private int what;
	public PopSet(View view,Context context,Handler handler,String[] title,int titleVisib,int what) {
		this.handler = handler;
		this.v = view;
		this.what = what;
		View popSet = LayoutInflater.from(context).inflate(R.layout.pop_set,
				null);
		popupWindow = new PopupWindow(popSet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		showAsDropDown();

		RelativeLayout rl_back = (RelativeLayout) popSet
				.findViewById(R.id.rl_back);
		Button btn_pop_set_1 = (Button) popSet
				.findViewById(R.id.btn_pop_set_1);
		Button btn_pop_set_2 = (Button) popSet
				.findViewById(R.id.btn_pop_set_2);
		Button btn_pop_set_3 = (Button) popSet
				.findViewById(R.id.btn_pop_set_3);
		
		rl_back.setOnClickListener(this);
		btn_pop_set_1.setOnClickListener(this);
		btn_pop_set_2.setOnClickListener(this);
		btn_pop_set_3.setOnClickListener(this);
		
		Button[] bt = {btn_pop_set_1,btn_pop_set_2,btn_pop_set_3};
		
		// Buttons without a matching title are hidden
		for (int i = 0; i < bt.length; i++) {
			if (title.length > i) {
				bt[i].setText(title[i]);
			}else {
				bt[i].setVisibility(View.GONE);
			}
		}
		
	}

	public void showAsDropDown() {
		// A background drawable together with outside-touchable lets touches outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v,Gravity.TOP, 0, 0);
		popupWindow.update();
	}
	public void dismiss(){
		popupWindow.dismiss();
	}
	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		// The back area only closes the popup; every other view using this listener is one of the
		// three buttons, which is why the cast to Button holds.
		if (v.getId() != R.id.rl_back) {
			Message msg = new Message();
			msg.what = what;
			// arg1 carries the pressed button's view id and obj its label text, so the receiver
			// can tell the buttons apart by either.
			msg.arg1 = v.getId();
			msg.obj =  ((Button)v).getText();
			handler.sendMessage(msg);
		}
	}
}
