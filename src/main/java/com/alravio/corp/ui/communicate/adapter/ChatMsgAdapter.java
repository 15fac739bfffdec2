/*
 * Chat message list adapter: each getView call inflates a new row, picks the left or right layout
 * by comparing the message's user id with the stored login user, and shows text with inline faces,
 * an image, or a voice clip according to the message type. Long presses open menus that copy text,
 * save it as a template on a background thread, delete the row from the shared list, or resend
 * through a broadcast. Voice rows share one MediaPlayer and the fields animationDrawable and
 * currertPosition, so taps on different rows interact. A send time is shown above a row depending
 * on how it compares with the previous message's time.
 */
package com.alravio.corp.ui.communicate.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ChatMsgEntity;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.db.DBManager;
import com.alravio.corp.ui.communicate.activity.LookOverActivity;
import com.alravio.corp.ui.communicate.util.FaceConversionUtil;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.HasSdCard;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Backs a chat ListView with two view types, incoming and outgoing, and binds every row from the
 * caller's message list.
 */
public class ChatMsgAdapter extends BaseAdapter {

	// 消息内容类型
	private static final int MSG_TYPE_TEXT = 1;
	/**
	 * These values are compared with entity.getType() and are also sent as the content type in
	 * resend broadcasts.
	 */
	private static final int MSG_TYPE_IMG = 2;
	private static final int MSG_TYPE_VOICE = 3;
	// 重新发送消息的广播
	private static final String ACTION = "com.alravio.corp.chat_action";

	private List<ChatMsgEntity> coll; // 消息对象数组
	private Context context;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private SimpleDateFormat daySdf;
	/**
	 * Player supplied by the caller and shared by every voice row; playAmr resets it before each
	 * clip.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Speaker animation of the voice row tapped last; playAmr starts it and the completion
	 * listener stops it.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Position of the voice row tapped last; it starts at 0, so a first tap on row 0 takes the
	 * same-row branch.
	 */
	private int currertPosition;
	private ClipboardManager clip;
	/**
	 * Used from a background thread to store a text message as a common word.
	 */
	private DBManager dbManager;
	
	/** 消息类型 */
	public interface IMsgViewType {
		/** 别人发来的消息 */
		int IMVT_COM_MSG = 0;

		/** 自己发送的消息 */
		int IMVT_TO_MSG = 1;
	}

	/**
	 * The list is held by reference, so deletes made here also change the caller's list.
	 */
	public ChatMsgAdapter(Context context, ClipboardManager clip, List<ChatMsgEntity> coll, DBManager dbManager, MediaPlayer mediaPlayer) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.clip = clip;
		this.dbManager = dbManager;
		this.mediaPlayer = mediaPlayer;
		bitmapUtils = new BitmapUtils(context);
		daySdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so after a delete the later rows change ids.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// getMsgType() true means the message came from someone else (type 0), and false means it
		// was sent by this user (type 1), which matches the count of 2 below.
		ChatMsgEntity entity = coll.get(position);

		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Plays only when nothing is playing. The player is reset, given the voice path, prepared
	 * synchronously and started, and the completion listener stops the animation. Any of the
	 * caught exceptions is printed and the clip is not played.
	 */
	private void playAmr(final ChatMsgEntity entity) {
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			animationDrawable.start();
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(entity.getVoicePath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						animationDrawable.stop();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final ChatMsgEntity entity = coll.get(position);

		boolean isComMsg = entity.getMsgType();

			int type = entity.getType();
			String filepath = entity.getImgPath();
			if (filepath != null) {
				if (!filepath.contains(".png") && !filepath.contains(".jpg")
						&& !filepath.contains(".jpeg")) {
				}
			}
			// Layout side follows user id equality, while the holder block below follows
			// getMsgType(). Both blocks look up the same view ids.
			UserLoadingInfoBean ulib = MySharedPreferences.getUserDataInfo(context);
			if (!entity.getUserId().equals(ulib.getUser_id())) {
				view = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			}else {
				view = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			// The holder is local to this call and reaches the listeners only by capture; it is
			// never stored as a view tag.
			final ViewHolder holder = new ViewHolder();
			if(isComMsg){
				holder.head_iv = (RemoteImageView) view.findViewById(R.id.iv_userhead);
				holder.nickname_tv = (TextView) view.findViewById(R.id.tv_chat_nickname);
				holder.failed_iv = (ImageView) view.findViewById(R.id.chat_msg_fail_iv);
				holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_sendtime);
				holder.chat_img_iv = (RemoteImageView) view.findViewById(R.id.iv_chatcontent);
				holder.ll_voice = (LinearLayout) view.findViewById(R.id.ll_chat_voice);
				holder.chat_voice_iv = (ImageView) view.findViewById(R.id.iv_chat_voice);
				holder.tv_chat_voice_length = (TextView) view.findViewById(R.id.tv_chat_voice_length);
				// An empty or null name leaves the layout's default nickname text in place.
				if (!"".equals(entity.getName()) && entity.getName()!=null) {
					holder.nickname_tv.setText(entity.getName());
				}
				String headpath = entity.getHeadPath();
				if (headpath != null && !headpath.equals("")) {
					holder.head_iv.setRoundCornerImageUrl(entity.getHeadPath());
				}
			}else {
				holder.head_iv = (RemoteImageView) view.findViewById(R.id.iv_userhead);
				holder.nickname_tv = (TextView) view.findViewById(R.id.tv_chat_nickname);
				holder.failed_iv = (ImageView) view.findViewById(R.id.chat_msg_fail_iv);
				holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_sendtime);
				holder.chat_img_iv = (RemoteImageView) view.findViewById(R.id.iv_chatcontent);
				holder.ll_voice = (LinearLayout) view.findViewById(R.id.ll_chat_voice);
				holder.chat_voice_iv = (ImageView) view.findViewById(R.id.iv_chat_voice);
				holder.tv_chat_voice_length = (TextView) view.findViewById(R.id.tv_chat_voice_length);
				// Outgoing rows show the stored user's real name instead of the name on the
				// message.
				String name = MySharedPreferences.getUserDataInfo(context).getReal_name();
				if (!"".equals(name) && name!=null) {
					holder.nickname_tv.setText(name);
				}
				if (HasSdCard.hasSdcard()) {
					// The own avatar is loaded only when storage is mounted and <external
					// root>/alravio.corp/<user_id>.jpg exists.
					String headPath = Environment.getExternalStorageDirectory()+"/alravio.corp/"+MySharedPreferences.getUserDataInfo(context).getUser_id()+".jpg";
					if (new File(headPath).exists()) {
						System.out.println(headPath);
						holder.head_iv.setDefaultRoundCornerImage(headPath);
					}
				}
			}
			// All three content views are hidden first, and the type branch shows one; a type
			// other than 1, 2 or 3 shows no content.
			holder.tv.setVisibility(View.GONE);
			holder.chat_img_iv.setVisibility(View.GONE);
			holder.ll_voice.setVisibility(View.GONE);

			if (type == MSG_TYPE_TEXT) {
				holder.tv.setVisibility(View.VISIBLE);
				// Cleared because the face loop builds the text only through append.
				holder.tv.setText("");
				String text = entity.getText();
				// 将 [xxx] 形式的表情代码替换为表情图片
				while(true){
					// Takes the first "[" and the first "]" after it. Text before the bracket is
					// kept as is, and an unknown code is kept literally. For example, "hi[smile]!"
					// gives "hi", the face for "[smile]", and then "!" from the append after the loop.
					int start = text.indexOf("[");
					if(start==-1){
						break;
					}
					int end = text.indexOf("]", start);
					if(end==-1){
						break;
					}
					holder.tv.append(text.substring(0, start));
					String emojiCode = text.substring(start, end+1);
					text = text.substring(end+1);
					// A code maps to a drawable resource name, which is resolved by getIdentifier
					// and scaled to chat_face_size; a null or empty result keeps the code as plain
					// text.
					String emojiStr = FaceConversionUtil.getDrawable(emojiCode);
					if(emojiStr!=null&&!"".equals(emojiStr)){
						int resID = context.getResources().getIdentifier(emojiStr, "drawable", context.getPackageName());
						int phizSize = context.getResources().getDimensionPixelOffset(R.dimen.chat_face_size);
						SpannableString spannableString = FaceConversionUtil.getInstace().addFace(context, resID, emojiStr, phizSize);
						holder.tv.append(spannableString);
					}else {
						holder.tv.append(emojiCode);
					}
				}
				holder.tv.append(text);
				holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						String[] array;
						// A getFiled() value of 0 marks a failed send (the fail icon below uses
						// the same test), so only such messages offer resend as index 3. Indices 0
						// to 2 are copy, add to template and delete.
						if (entity.getFiled() == 0) {
							array = new String[] { "复制", "添加到模板", "删除","重新发送" };
						} else {
							array = new String[] { "复制", "添加到模板", "删除" };
						}
						new AlertDialog.Builder(context).setItems(array, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									clip.setText(entity.getText());
									Toast.makeText(context, "已经复制到剪贴板", Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(context, "添加到模板", Toast.LENGTH_SHORT).show();
									// The toast is shown before the database write, which runs on
									// its own thread off the UI thread.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											dbManager.addCommonWord(entity.getText());
										}
									}).start();
									break;
								case 2:
									// Removes by the position captured when the row was built,
									// then refreshes the list.
									coll.remove(position);
									notifyDataSetChanged();
									break;
								case 3:
									// The broadcast carries the content type and the message text
									// under TEXT_MESSAGE.
									Intent intent = new Intent(ACTION);
									intent.putExtra(Constants.CONTENT_TYPE, MSG_TYPE_TEXT);
									intent.putExtra(Constants.TEXT_MESSAGE, entity.getText());
									context.sendBroadcast(intent);
									break;
								}
							}
						}).create().show();
						return true;
					}
				});
			} else if (type == MSG_TYPE_IMG) {
				// BitmapUtils loads the image from imgPath into the row.
				bitmapUtils.display(holder.chat_img_iv, entity.getImgPath());
				holder.chat_img_iv.setVisibility(View.VISIBLE);
				holder.chat_img_iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The viewer receives the image path and the incoming flag.
						Intent intent = new Intent(context, LookOverActivity.class);
						intent.putExtra("img_path", entity.getImgPath());
						intent.putExtra("iscomming", entity.getMsgType());
						context.startActivity(intent);
					}
				});
				holder.chat_img_iv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						String[] array;
						// Image menus have only delete at index 0 and, for failed sends, resend at
						// index 1.
						if (entity.getFiled() == 0) {
							array = new String[] { "删除","重新发送" };
						} else {
							array = new String[] { "删除" };
						}
						new AlertDialog.Builder(context).setItems(array, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									coll.remove(position);
									notifyDataSetChanged();
									break;
								case 1:
									Intent intent = new Intent(ACTION);
									intent.putExtra(Constants.CONTENT_TYPE, MSG_TYPE_IMG);
									// For images the path, not text, goes under the TEXT_MESSAGE
									// key.
									intent.putExtra(Constants.TEXT_MESSAGE, entity.getImgPath());
									context.sendBroadcast(intent);
									break;
								}
							}
						}).create().show();
						return true;
					}
				});
			} else if (type == MSG_TYPE_VOICE) {
				holder.ll_voice.setVisibility(View.VISIBLE);
				// Length is shown with a '' suffix, for example 5 becomes 5''.
				holder.tv_chat_voice_length.setText(entity.getVoiceLength()+"''");
				// animationDrawable is shared by all rows and holds the drawable of the row tapped
				// last.
				((AnimationDrawable) holder.chat_voice_iv.getDrawable()).stop();
				holder.chat_voice_iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The last tapped row's animation is always stopped first. On the same row
						// a tap stops playback if playing, else it plays. On another row any
						// playback is stopped and the new clip plays. For example, tapping row 3
						// while row 1 plays stops row 1's animation and the player, plays row 3,
						// and sets currertPosition to 3.
						if (animationDrawable != null) {
							animationDrawable.stop();
						}
						if (currertPosition == position) {
							if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}else {
								// The field must point at this row's drawable before playAmr,
								// because playAmr starts it.
								animationDrawable = (AnimationDrawable) holder.chat_voice_iv.getDrawable();
								playAmr(entity);
							}
						}else {
							if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								animationDrawable = (AnimationDrawable) holder.chat_voice_iv.getDrawable();
								playAmr(entity);
							}else {
								animationDrawable = (AnimationDrawable) holder.chat_voice_iv.getDrawable();
								playAmr(entity);
							}
						}
						currertPosition = position;
					}
				});
				holder.chat_voice_iv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						String[] array;
						if (entity.getFiled() == 0) {
							array = new String[] { "删除","重新发送" };
						} else {
							array = new String[] { "删除" };
						}
						new AlertDialog.Builder(context).setItems(array, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									coll.remove(position);
									notifyDataSetChanged();
									break;
								case 1:
									Intent intent = new Intent(ACTION);
									intent.putExtra(Constants.CONTENT_TYPE, MSG_TYPE_VOICE);
									// Voice resends also carry the clip length under VOICE_LENGTH.
									intent.putExtra(Constants.TEXT_MESSAGE, entity.getVoicePath());
									intent.putExtra(Constants.VOICE_LENGTH, entity.getVoiceLength());
									context.sendBroadcast(intent);
									break;
								}
							}
						}).create().show();
						return true;
					}
				});
			}
		// 根据与上一条信息的时间差决定是否显示信息时间
		long time = (long) (Double.parseDouble(entity.getTime())*1000);
		// getTime() holds seconds as a decimal string and is scaled to milliseconds, so "1.5"
		// becomes 1500.
		Timestamp dateTime = new Timestamp(time);
		String dayStr = daySdf.format(dateTime);
		// The first row gets its time text but stays hidden.
		if (position == 0) {
			holder.tv_time.setText(dayStr);
			holder.tv_time.setVisibility(View.GONE);
		} else {
			// Compares the previous message's raw time string with this row's formatted time; a
			// true result shows the header.
			boolean isShow = Utils.getDifference(coll.get(position - 1).getTime(), dayStr);
			if (isShow) {
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(dayStr);
			}else {
				holder.tv_time.setVisibility(View.GONE);
			}
		}
		// The fail icon is reset to hidden, then shown only when getFiled() is 0.
		holder.failed_iv.setVisibility(View.GONE);
		if (entity.getFiled() == 0) {
			holder.failed_iv.setVisibility(View.VISIBLE);
		}
		
		return view;

	}

	/**
	 * Holds one row's views so the click and long-press listeners can reach them.
	 */
	static class ViewHolder {
		public TextView tv,tv_time,tv_chat_voice_length,nickname_tv;
		public RemoteImageView head_iv,chat_img_iv;
		public ImageView failed_iv;
		public ImageView chat_voice_iv;
		public LinearLayout ll_voice;
	}

}
