/*
 * Starts a gallery pick or a camera capture for an Activity or a Fragment, and can route the
 * picture through the system crop screen. It then reads the result as a bitmap, saves it as a JPEG
 * under the default image path and passes path and bitmap to the listener. The host must forward
 * its onActivityResult calls to pickResult. The camera Uri is kept in a field between doTakePhoto
 * and that callback. outputX/outputY and doCrop must be set before picking, since pickResult reads
 * them.
 */
package com.alravio.corp.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** 从相册或相机取图(可裁剪)，在调用者的onActivityResult中经pickResult把图片文件交给OnPickedlistener */
public class PicPickUtils {

	/**
	 * Request codes sent with each launch and matched in pickResult; the host's own request codes
	 * must differ from them.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int PHOTO_CROP_WITH_DATA = 3022;
	public static final int CAMERA_WITH_DATA = 3023;

	public interface OnPickedlistener {
		void picPicked(String path, Bitmap bmp);
	}

	/**
	 * activity serves the content resolver, toasts and the image path even when fragment is set.
	 * fragment, when non-null, starts the intents so its own onActivityResult gets the results.
	 */
	private Activity activity;
	private Fragment fragment;
	private OnPickedlistener listener;
	/**
	 * Default 400x400. Used as the crop output size and as the smallest size decode samples down
	 * to.
	 */
	private int outputX = 400;
	private int outputY = 400;
	private boolean doCrop;
	/**
	 * MediaStore Uri the camera writes into. It stays null when the insert failed, and pickResult
	 * then takes the camera's Bitmap from the data extra instead.
	 */
	private Uri cameraUri;

	public PicPickUtils(Activity activity, Fragment fragment, OnPickedlistener listener) {
		this.activity = activity;
		this.fragment = fragment;
		this.listener = listener;
	}

	/**
	 * Only records the output size; it starts no pick.
	 */
	public void doPickPhotoAction(int outputX, int outputY) {
		this.outputX = outputX;
		this.outputY = outputY;
	}

	public void setDoCrop(boolean doCrop) {
		this.doCrop = doCrop;
	}

	public void doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(intent, PHOTO_PICKED_WITH_DATA);
	}

	public void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// An empty MediaStore row yields a content Uri the camera app can fill with the full
			// picture. Any failure falls back to a capture without EXTRA_OUTPUT.
			cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		} catch (Exception e) {
			cameraUri = null;
		}
		if (cameraUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		}
		start(intent, CAMERA_WITH_DATA);
	}

	public void pickResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, so the listener is not called.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// && binds tighter than ||, so this means a crop result, or a camera result with no Uri.
		// Both carry the picture as a Bitmap in the "data" extra, which is null when data is null.
		if (requestCode == PHOTO_CROP_WITH_DATA || requestCode == CAMERA_WITH_DATA && cameraUri == null) {
			picked(data == null ? null : (Bitmap) data.getParcelableExtra("data"));
		} else if (requestCode == PHOTO_PICKED_WITH_DATA || requestCode == CAMERA_WITH_DATA) {
			// Camera results use the stored Uri because the camera wrote there; gallery results
			// carry the chosen Uri in the Intent.
			Uri uri = requestCode == CAMERA_WITH_DATA ? cameraUri : data == null ? null : data.getData();
			if (uri != null && doCrop) {
				// Square 1:1 crop at outputX by outputY with return-data, so the cropped bitmap
				// comes back through the crop branch above.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				// The crop app needs read access to a content Uri it does not own.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", outputX);
				intent.putExtra("outputY", outputY);
				intent.putExtra("return-data", true);
				// Once the crop screen starts, the picture arrives later as a crop result. When no
				// app takes the Intent, start returns false and the uncropped image is decoded
				// below instead.
				if (start(intent, PHOTO_CROP_WITH_DATA)) {
					return;
				}
			}
			picked(uri == null ? null : decode(uri));
		}
	}

	/**
	 * Returns true once the Intent is handed over. When launching throws, for example when no app
	 * handles it, it shows a toast and returns false.
	 */
	private boolean start(Intent intent, int requestCode) {
		try {
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
			return true;
		} catch (Exception e) {
			Toast.makeText(activity, "没有可用的图片程序", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Decodes in two passes: bounds only, then pixels with a power-of-two inSampleSize. Any
	 * exception gives null.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream is = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			opts.inSampleSize = 1;
			// Doubles the sample size while one more halving still leaves both sides at least
			// outputX by outputY. For 3200x2400 and 400x400: 2 gives 1600x1200, 4 gives 800x600,
			// and 8 would give 400x300, so the loop stops at 4.
			while (opts.outWidth / (opts.inSampleSize * 2) >= outputX && opts.outHeight / (opts.inSampleSize * 2) >= outputY) {
				opts.inSampleSize *= 2;
			}
			// The bounds pass has consumed the first stream, so a fresh one is opened for the full
			// decode.
			opts.inJustDecodeBounds = false;
			is = activity.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves under a current-millisecond file name, then gives the path and bitmap to the listener.
	 * Any failure, including a null bitmap, shows the read-failed toast instead and the listener
	 * is not called.
	 */
	private void picked(Bitmap bmp) {
		try {
			File dir = new File(FilePathUtils.getDefaultImagePath(activity));
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			listener.picPicked(file.getPath(), bmp);
		} catch (Exception e) {
			Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
