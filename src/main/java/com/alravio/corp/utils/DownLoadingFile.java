package com.alravio.corp.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**  
 * @Description: 下载文本和文件的类
 */
public class DownLoadingFile {

	/**
	 * 根据URL下载文本 返回String
	 */
	public static String downLoadText(String urlStr) {
		// Lines are appended with no separator, so a multi-line body comes back joined into one
		// line.
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(urlStr);
			String line;
			BufferedReader buffer;
			try {
				HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
				buffer = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
				while ((line = buffer.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// On a bad URL or an I/O error this returns whatever was read so far, possibly an empty
		// string, so callers cannot tell a failure from an empty body.
		return sb.toString();
	}

	/**
	 * 下载文件到SD卡
	 * 
	 * @return 1：文件已存在，0：下载完成或出错，-1：写入失败或下载中断
	 */
	public int downLoadFile(String urlStr, String path, String fileName) {

		InputStream inputStream = null;

		GoToSDCard goToSDCard = new GoToSDCard();
		File file = null;
		int flag = 0;
		// The check uses path + fileName under the external storage root, so an existing file is
		// returned as 1 and is neither downloaded nor overwritten.
		if (goToSDCard.isFileExist(path + fileName)) {
			return 1;

		} else {
			try {
				URL url = new URL(urlStr);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				inputStream = urlConnection.getInputStream();
				file = goToSDCard.write2SDFromInput(path, fileName, inputStream);
				// URL and connection errors skip this and leave flag at 0, so 0 covers both success
				// and error, as the doc comment says; an error while copying gives null here.
				if (file != null) {
					flag = 0;
				} else {
					flag = -1;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			finally {
				// The input stream is closed here on both the success and the exception paths. The
				// output stream is closed inside write2SDFromInput.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return flag;

	}

	/**
	 * 存到本地的类 GoToSdCard
	 * 
	 */
	public class GoToSDCard {
		/* SD卡的目录 */
		private String SDPATH = null;

		/**
		 * 构造方法
		 */
		public GoToSDCard() {
			// Appending "" turns the File into its path string. Later paths are appended directly,
			// so callers must supply the leading separator, e.g. root + "/app/" + "a.txt".
			SDPATH = Environment.getExternalStorageDirectory() + "";
			System.out.println("SDPATH=" + SDPATH);
		}

		public String getSDPATH() {
			return SDPATH;
		}

		/**
		 * 在SD卡上创建文件
		 */
		public File CreatSDFile(String fileNmae) {
			File file = new File(SDPATH + fileNmae);
			try {
				// Returns false when the file already exists. The result is ignored, and
				// FileOutputStream then truncates the existing file.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return file;
		}

		/**
		 * 在SD卡上创建目录
		 * 
		 * @param dirName
		 *            目录名
		 */
		public File creatSDDir(String dirName) {
			File dir = new File(SDPATH + dirName);
			if (!dir.exists()) {
				// mkdirs also creates any missing parent directories, and its result is ignored.
				dir.mkdirs();
			}
			return dir;
		}

		/**
		 * 判断SD卡上的文件是否存在
		 * 
		 * @param fileName
		 *            文件名
		 */

		public boolean isFileExist(String fileName) {
			File file = new File(SDPATH + fileName);
			return file.exists();
		}

		/**
		 * 将一个InputStream写到SD卡中
		 * 
		 * @param path 文件路径
		 * @param fileName 文件名
		 * @param inputStream 文件流
		 */

		public File write2SDFromInput(String path, String fileName, InputStream inputStream) {
			System.out.println("path=" + path + ";fileName=" + fileName + ";");
			File file = null;
			OutputStream output = null;
			try {
				File folder = creatSDDir(path);
				System.out.println("folder=" + folder);
				file = CreatSDFile(path + fileName);
				System.out.println("file=" + file);
				output = new FileOutputStream(file);
				// Copies in 4 KB chunks, writing only the first length bytes of each read.
				byte buffer[] = new byte[4 * 1024];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
				output.flush();

			} catch (IOException e) {
				e.printStackTrace();
				// A copy cut short leaves a partial file: it is deleted and null is returned, so the
				// caller reports the failure and a later call downloads the file again.
				if (file != null) {
					file.delete();
				}
				file = null;
			} finally {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return file;
		}
	}

}
