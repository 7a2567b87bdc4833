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
	
	public ImageSaveManager(Context pContent, String pSavePath, Bitmap pBitMap, String pFormat, ImageSaveCallBack imageSavecallBackobj ) {
		mContext = pContent;
		mSavePath = pSavePath;
		mBitMap = pBitMap;
		mFormat = pFormat;
		imageSaveCallBackObj = imageSavecallBackobj;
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
		String tmp = null;
		if(imageSaveCallBackObj != null) {
			try {
				tmp = saveFile(mSavePath, mBitMap, mFormat);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(tmp != null) {
				Logger.i("start 0x02");
				imageSaveCallBackObj.onSuccess(tmp);
			} else {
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
	 * @param mBitmap
	 *            저장할 비트맵
	 * @param mFormat_type
	 *            이미지 포맷 (PNG, JPG)
	 * @return 파일 저장 경로 리턴
	 */
	@SuppressLint("NewApi")
	private String saveFile(String filePath, Bitmap mBitmap,
			String mFormat_type) throws IOException {
		if (!isValidFormat(mFormat_type)) {
			Log.d("ImageSaveManager","Not supported format:" + " " + mFormat_type);
			return null;
		}
		String mFileName = filePath+"mcore_img_";
		mFileName = mFileName+ Utils.getCurrentTime()+"."+mFormat_type.toLowerCase(Locale.US);
		File file = new File(mFileName);
		FileOutputStream outStream = null;
		
		try {
			file.createNewFile();
			outStream = new FileOutputStream(file);

			if (mFormat_type.equals("PNG"))
				mBitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
			else if (mFormat_type.equals("JPG"))
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			else
				mBitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
			new MediaScanner(mContext, file);			
		} catch (Exception e) {
			e.printStackTrace();		
			mFileName = null;
		} finally {
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
			    e.printStackTrace();
				mFileName = null;
			}
		}
		
		return mFileName;
	}
	
	private boolean isValidFormat(String format) {
		if (format.equals("PNG") || format.equals("JPG"))
			return true;
		return false;
	}
	
	public static abstract class ImageSaveCallBack {
		public abstract void onSuccess(String savePath);
		public void onFail(String type,Exception ex) {
			PLog.printTrace(ex);
		}
	}
}
