/*
 * Chat input bar wired up once its children are inflated: it finds them by id, copies the emoji
 * list into parallel code and drawable-id lists, and fills a grid from them. Tapping a face
 * inserts its code at the cursor as an image span. The plus button toggles the choose panel,
 * opening it on the app page; tapping the text field closes it; the checkbox swaps the text field
 * and send button for the voice button. hideFaceView closes the panel for a host and says whether
 * it was open.
 */
package com.alravio.corp.ui.communicate.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alravio.corp.R;
import com.alravio.corp.ui.communicate.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天输入栏：文字/语音切换、"+"面板（ll_facechoose）和表情选择
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	private EditText et;
	private View chooseView, appPanel, faceView, sendBtn, voiceBtn;
	/**
	 * codes and resIds are parallel: index i in both is the same emoji, in asset order.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<Integer> resIds = new ArrayList<Integer>();

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final Context context = getContext();
		// All these ids must exist among the inflated children, since listeners are set on them
		// straight away.
		et = (EditText) findViewById(R.id.et_sendmessage);
		chooseView = findViewById(R.id.ll_facechoose);
		appPanel = findViewById(R.id.ll_app_panel);
		faceView = findViewById(R.id.rl_faceview);
		sendBtn = findViewById(R.id.btn_send);
		voiceBtn = findViewById(R.id.btn_voice_send);
		et.setOnClickListener(this);
		findViewById(R.id.btn_plus).setOnClickListener(this);
		((CheckBox) findViewById(R.id.cb_input_type)).setOnCheckedChangeListener(this);
		for (Map.Entry<String, String> e : FaceConversionUtil.getInstace().getFileText(context).entrySet()) {
			codes.add(e.getKey());
			// getIdentifier returns 0 for an unknown image name; such a face still gets a grid
			// cell but shows no image.
			resIds.add(getResources().getIdentifier(e.getValue(), "drawable", context.getPackageName()));
		}
		final int size = getResources().getDimensionPixelSize(R.dimen.chat_face_item_size);
		GridView grid = (GridView) findViewById(R.id.face_grid);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return codes.size();
			}

			public Object getItem(int position) {
				return codes.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and layout params are set every time so each cell is
				// size by size pixels.
				ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
				iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				iv.setImageResource(resIds.get(position));
				return iv;
			}
		});
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int size = getResources().getDimensionPixelSize(R.dimen.chat_face_size);
		// getSelectionStart is -1 with no selection, so insertion then falls back to position 0.
		// The inserted text is the code itself with the picture drawn over it, so the field's text
		// still carries codes such as "[code]".
		et.getText().insert(Math.max(et.getSelectionStart(), 0), FaceConversionUtil.getInstace()
				.addFace(getContext(), resIds.get(position), codes.get(position), size));
	}

	@Override
	public void onClick(View v) {
		// Only the text field and the plus button use this listener: the field always closes the
		// panel, while plus closes an open panel or opens it on the app page with faces hidden and
		// the keyboard dismissed.
		if (v == et || chooseView.getVisibility() == View.VISIBLE) {
			chooseView.setVisibility(View.GONE);
		} else {
			chooseView.setVisibility(View.VISIBLE);
			appPanel.setVisibility(View.VISIBLE);
			faceView.setVisibility(View.GONE);
			hideSoftInput();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means voice mode: the text field and send button hide and the voice button
		// shows. Either way the panel closes and the keyboard is hidden.
		et.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		sendBtn.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		voiceBtn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		chooseView.setVisibility(View.GONE);
		hideSoftInput();
	}

	private void hideSoftInput() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 面板打开时关闭并返回true
	 */
	public boolean hideFaceView() {
		// Returns true only when an open panel was closed, so a caller can tell whether anything
		// changed.
		if (chooseView.getVisibility() == View.VISIBLE) {
			chooseView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
