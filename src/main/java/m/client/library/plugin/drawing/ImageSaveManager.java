/*
 * Writes a bitmap to an image file on a background thread and reports the result through an
 * ImageSaveCallBack. The constructor checks the bitmap and the target path. On bad input it fails
 * at once and clears the callback, which turns run into a no-op. run calls saveFile, which builds
 * a timestamped file name, compresses the bitmap into it and starts a MediaScanner so the file is
 * scanned into the media store. The returned path, or null, then selects onSuccess or onFail.
 */
package m.client.library.plugin.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.Utils;

public class ImageSaveManager extends Thread {

	private Context mContext;
	private String mSavePath = "";
	private Bitmap mBitMap = null;
	private String mFormat = "";
	private ImageSaveCallBack imageSaveCallBackObj = null;
	
	public ImageSaveManager(Context pContext, String pSavePath, Bitmap pBitMap, String pFormat, ImageSaveCallBack pImageSaveCallBack) {
		mContext = pContext;
		mSavePath = pSavePath;
		mBitMap = pBitMap;
		mFormat = pFormat;
		imageSaveCallBackObj = pImageSaveCallBack;
		// Validation failures call onFail synchronously on the constructing thread, and nulling
		// the callback is what stops run from saving later.
		if(pBitMap  == null ) {
			Logger.e("Source path is empty!!");
			imageSaveCallBackObj.onFail("FAIL",null);
			imageSaveCallBackObj = null;
			return;
		} 
		if(pSavePath == null || pSavePath.equals("")) {
			Logger.e("Target path is empty!!");
			imageSaveCallBackObj.onFail("FAIL",null);
			imageSaveCallBackObj = null;
		}
	}
	
	@Override
	public void run() {
		String savedPath = null;
		// A null callback here means the constructor already rejected the input.
		if(imageSaveCallBackObj != null) {
			try {
				savedPath = saveFile(mSavePath, mBitMap, mFormat);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(savedPath != null) {
				Logger.i("start 0x02");
				imageSaveCallBackObj.onSuccess(savedPath);
			} else {
				// Failure is reported after a 100 ms pause, while success is reported immediately;
				// both callbacks run on this worker thread, not the UI thread.
				try {
					Thread.sleep(100);
				} catch(Exception e) {
					
				}
				Logger.i("start 0x03");
				imageSaveCallBackObj.onFail("FAIL",null);
			}
		}
	}

	// 갤러리에 이미지 등록하기위해 사용
	public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mConnection;
		private File mTargetFile;

		/**
		 * Connecting is asynchronous: the scan starts in onMediaScannerConnected and the
		 * connection is released in onScanCompleted.
		 */
		public MediaScanner(Context context, File file) {
			mTargetFile = file;
			mConnection = new MediaScannerConnection(context, this);
			mConnection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			mConnection.scanFile(mTargetFile.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mConnection.disconnect();
		}
	}

	/**
	 * 비트맵을 이미지 파일로 저장한다.
	 * 
	 * @param filePath
	 *            파일 저장할 경로
	 * @param bitmap
	 *            저장할 비트맵
	 * @param formatType
	 *            이미지 포맷 (PNG, JPG)
	 * @return 파일 저장 경로 리턴
	 */
	@SuppressLint("NewApi")
	private String saveFile(String filePath, Bitmap bitmap,
			String formatType) throws IOException {
		// Format matching is case-sensitive, so "png" or "jpg" is rejected and the method returns
		// null.
		if (!isValidFormat(formatType)) {
			Log.d("ImageSaveManager","Not supported format:" + " " + formatType);
			return null;
		}
		// filePath is joined without a separator, so it must end with one; for example
		// "/sdcard/memo/" with "JPG" gives "/sdcard/memo/mcore_img_<current time>.jpg".
		String fileName = filePath+"mcore_img_";
		fileName = fileName+ Utils.getCurrentTime()+"."+formatType.toLowerCase(Locale.US);
		File file = new File(fileName);
		FileOutputStream outStream = null;
		
		try {
			file.createNewFile();
			outStream = new FileOutputStream(file);

			// PNG is lossless, so the quality value 70 only affects JPEG output.
			if (formatType.equals("PNG"))
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
			else if (formatType.equals("JPG"))
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			else
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
			new MediaScanner(mContext, file);			
		} catch (Exception e) {
			e.printStackTrace();		
			fileName = null;
		} finally {
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
			    e.printStackTrace();
				fileName = null;
			}
		}
		
		return fileName;
	}
	
	private boolean isValidFormat(String format) {
		if (format.equals("PNG") || format.equals("JPG"))
			return true;
		return false;
	}
	
	public static abstract class ImageSaveCallBack {
		public abstract void onSuccess(String savePath);
		/**
		 * Default failure handling only prints the exception trace; subclasses must implement
		 * onSuccess.
		 */
		public void onFail(String type,Exception ex) {
			PLog.printTrace(ex);
		}
	}
}
