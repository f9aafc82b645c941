/*
 * Wraps external storage and asset access: it checks that storage is mounted, reports total and
 * free bytes, reads, writes and copies files, deletes trees, and loads assets as sizes or byte
 * arrays. Most storage methods first call isMounted and give back null, zero or false when it is
 * not mounted. The read, write and copy methods also return null or false after an IOException,
 * printing the stack trace instead of throwing. The delete and asset methods are instance methods,
 * and the byte loader keeps its result in a field.
 */
package com.dalvetro.jimmyency.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SDCardUtils {
	/**
	 * Holds the last array loaded by getByteFromAssets. If a load fails, that method returns
	 * whatever this field held before, or null on the first call.
	 */
	byte[] Assetsbuffer;

	/**
	 * @return SD卡是否存在
	 */
	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * @return SD卡的Path路径
	 */
	public static String getRoot() {
		if (isMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * @return SD卡的总大小
	 */
	public static long getTotalSize() {
		long size;
		if (isMounted()) {
			StatFs statFs = new StatFs(getRoot());
			long count = statFs.getBlockCount();
			long blockSize = statFs.getBlockSize();
			// Both factors are long, so the product does not overflow int: 1,000,000 blocks of
			// 4096 bytes gives 4,096,000,000.
			size = count * blockSize;
		} else {
			size = 0;
		}
		return size;
	}

	/**
	 * @return SD卡的剩余可用大小
	 */
	public static long getAvailableSize() {
		long size;
		if (isMounted()) {
			StatFs statFs = new StatFs(getRoot());
			long count = statFs.getAvailableBlocks();
			long blockSize = statFs.getBlockSize();
			size = count * blockSize;
		} else {
			size = 0;
		}
		return size;
	}

	/**
	 * 读文件
	 *
	 * @param file
	 *            文件名
	 *
	 * @return 文件内容
	 */
	public static byte[] readFile(File file) {

		// An empty file yields a zero-length array, while an unmounted card or an IOException
		// yields null.
		if (isMounted()) {
			ByteArrayOutputStream bos;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				// Returning inside try still runs finally, so the input stream is closed before
				// the data reaches the caller.
				return bos.toByteArray();// 返回文件数据
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 把filecontent写入到文件
	 */
	public static boolean writeFile(byte[] fileContent, File file) {
		if (isMounted()) {
			FileOutputStream fos;
			fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(fileContent);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	public static boolean copyFile(String source, String dest) {
		if (isMounted()) {
			BufferedInputStream bisp = null;
			BufferedOutputStream bosp = null;
			try {
				bisp = new BufferedInputStream(new FileInputStream(source));
				bosp = new BufferedOutputStream(new FileOutputStream(dest));
				int i;
				// bisp.read() : If no byte is available because the end of the
				// stream has been reached, the value -1 is returned
				while ((i = bisp.read()) != -1) {
					bosp.write(i);
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the output stream flushes its buffer; without this close, the tail of
				// the copy would not reach dest.
				if (bosp != null) {
					try {
						bosp.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
				if (bisp != null) {
					try {
						bisp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
		return false;
	}

	/**判断当前文件是否存在
	 */
	public static boolean FileIsExists(Context mContext, String strFile)
	{
		mContext.getFilesDir();
		// Existence is checked on strFile as given, so a relative path is not resolved against the
		// app files directory.
		File f=new File(strFile);
		if(!f.exists())
		{
			return false;
		}

		return true;
	}
	/**
 * 删除文件夹及文件夹里的所有文件夹/文件
 * @param file
 */
	public  void deleteFile(File file) {

		if (file.exists()) {

			if (file.isFile()) {

				file.delete();

			} else if (file.isDirectory()) {

				// Recursion empties each directory before the delete below removes it, since a
				// non-empty directory cannot be deleted.
				File files[] = file.listFiles();

				for (int i = 0; i < files.length; i++) {

					this.deleteFile(files[i]);

				}

			}

			file.delete();

		} else {

			Log.i("ADGN", "文件不存在");

		}

	}


	/**
	 * 获取文件大小
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static long getFileSize(File f) throws Exception
	{
		long size = 0;
		if (f.exists())
		{
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			// Size comes from available() on a fresh stream. A missing file gives 0 with a log
			// entry instead of an exception.
			size = fis.available();
			fis.close();
		}
		else
		{
			Log.e("获取文件大小","文件不存在!");
		}
		return size;
	}

	/**
	 * 获取Asset里面资源文件的大小
	 * @param fileName
	 * @param mContext
	 * @return
	 */
	public long getFileSizeFromAssets(String fileName,Context mContext)
	{
		// Starts at 1, so a failed open returns 1 rather than 0.
		long length=1;
		try {
			AssetManager am = null;
			am = mContext.getResources().getAssets();
			InputStream is = am.open(fileName);
			length=is.available();
			is.close();
		} catch (Exception e) {
			Log.i("ADGN","获取Assets长度错误"+fileName);
			e.printStackTrace();

		}

		return length;
	}

	public byte[] getByteFromAssets(String fileName, Context mContext)
	{
		try
		{
			AssetManager am = null;
			am = mContext.getResources().getAssets();
			InputStream is = am.open(fileName);
			Assetsbuffer = new byte[is.available()];
			is.read(Assetsbuffer);
			is.close();
		}
		catch (Exception e)
		{
			Log.i("ADGN","获取Assets的Byte数据错误"+fileName);
			e.printStackTrace();
		}
		return Assetsbuffer;
	}

}
