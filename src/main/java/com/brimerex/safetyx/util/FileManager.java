/*
 * Static helpers that pick an app storage folder and read, write, size, list and delete files and
 * bitmaps there. The folder is external storage plus "/uinker/" when it is mounted, and otherwise
 * an app data path. Methods whose names contain "Storage", plus readFileContent, appendToFile,
 * getFileLastModified and saveBitmap, prefix their argument with getStoragePath(); the others take
 * a full path. Most methods catch exceptions, log them with Log.e and return a default such as 0,
 * "", null or false instead of throwing.
 */
package com.brimerex.safetyx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Date;

public class FileManager {

	/**
	 * Picks the base storage folder, creates it if needed and returns it with a trailing slash.
	 * When external storage is not mounted, it scans /mnt for a directory whose name contains
	 * "sdcard" and uses the first one where "uinker" exists or can be created. If none qualifies,
	 * it falls back to the app data files path.
	 */
	public static String getStoragePath() {
		String path = "";
		String state = android.os.Environment.getExternalStorageState();
		// 判断sd卡是否存在
		boolean isSDCardExist = state.equals(android.os.Environment.MEDIA_MOUNTED);
		if (!isSDCardExist) {
			// 未挂载外部存储时，在/mnt下查找可写入的sdcard文件夹
			File file = new File("/mnt");// 查看/mnt文件
			File[] subFile = file.listFiles();
			// The subFile != null check covers listFiles() returning null when /mnt cannot be
			// listed.
			for (int iFileLength = 0; subFile != null && iFileLength < subFile.length; iFileLength++) {
				// 判断是否为文件夹
				if (!subFile[iFileLength].isDirectory()) {// 如果不是文件夹则跳过本次循环
					continue;
				}
				String filePath = subFile[iFileLength].getName();
				// 判断是否有sdcard关键字文件夹出现
				if (filePath != null && filePath.length() > 0) {
					if (filePath.indexOf("sdcard") >= 0) {
						subFile[iFileLength].getAbsolutePath();
						File childFile = new File(subFile[iFileLength].getAbsolutePath() + "/uinker");
						boolean boolFileExist = childFile.exists();
						// A candidate is only accepted if the uinker folder already exists or
						// mkdirs() succeeds, so an unwritable sdcard folder is skipped and the
						// scan goes on.
						if (!boolFileExist) {
							boolFileExist = childFile.mkdirs();
						}
						if (boolFileExist) {
							// 符合条件的文件路径赋给path这个属性
							path = subFile[iFileLength].getAbsolutePath() + "/uinker/";
							break;
						}
					}
				}
			}
			// 如果在/mnt这个文件夹下没有找到具体的存储路径则使用data文件夹下的路径
			if (path.length() <= 0) {
				path = Environment.getDataDirectory().getPath() + "/data/com.brimerex.safety/files/";
			}
		} else {
			path = Environment.getExternalStorageDirectory().getPath() + "/uinker/";
		}
		// 判断文件夹路径是否存在
		File file =  new File(path);
		// mkdirs() runs again on the chosen path because the fallback data path was never created
		// above; its result is ignored, so the returned path may still not exist.
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	
	/**
	 * 获取内部存储文件夹路径
	 * 
	 * @return 在Data/data/com.brimerex.safety/files/文件夹下
	 */
	public static String getDataFilesDir() {
		return Environment.getDataDirectory().getPath() + "/data/com.brimerex.safety/files/";
	}

	/**
	 * 获得本地文件夹路径
	 * 
	 * @param moduleName
	 *            模块名称
	 * @return 无内存卡时存放data/data/com.brimerex.safety/brimerex/目录下,有内存卡时存放外部存储的/uinker/目录下
	 */
	public static String getModuleDirPath(String moduleName) {
		// Adds a trailing slash so callers can append a file name directly.
		return getModuleDir(moduleName).getAbsolutePath() + "/";
	}

	/**
	 * Returns a File for the module folder and creates it, with any parents, if it is missing. The
	 * root is external "/uinker/" when mounted and a "brimerex" folder under the app data path
	 * otherwise, so the unmounted root differs from the one getStoragePath() uses.
	 */
	public static File getModuleDir(String moduleName) {
		String path = "";
		String state = android.os.Environment.getExternalStorageState();
		// 判断sd卡是否存在
		boolean isSDCardExist = state.equals(android.os.Environment.MEDIA_MOUNTED);
		if (isSDCardExist) {
			path = Environment.getExternalStorageDirectory().getPath() + "/uinker/" + moduleName + "/";
		} else {
			path = Environment.getDataDirectory().getPath() + "/data/com.brimerex.safety/brimerex/" + moduleName + "/";
		}

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/*
	 * 本地接收文件夹
	 * 
	 * @return 路径
	 */
	public static String getReceivedFileDir() {
		String path = "";
		String state = android.os.Environment.getExternalStorageState();
		// 判断sd卡是否存在
		boolean isSDCardExist = state.equals(android.os.Environment.MEDIA_MOUNTED);
		if (isSDCardExist) {
			path = Environment.getExternalStorageDirectory().getPath() + "/uinker/receivedFile/";
		} else {
			path = Environment.getDataDirectory().getPath() + "/data/com.brimerex.safety/brimerex/receivedFile/";
		}

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	

	/**
	 * 获取文件大小
	 * 
	 * @param path
	 * @return 文件大小
	 */
	public static int getFileSize(String path) {
		int byteSize = 0;
		FileInputStream iStream = null;
		try {
			File file = new File(path);
			iStream = new FileInputStream(file);
			byteSize = iStream.available();
			iStream.close();
		} catch (Exception ex) {
			Log.e("FileManager", "getFileByte ==>" + ex.getMessage());
		} finally {
			try {
				if (iStream != null) {
					iStream.close();
					iStream = null;
				}
			} catch (IOException e) {
				Log.e("FileManager", "getFileByte ==>" + e.getMessage());
			}
		}
		return byteSize;
	}

	/**
	 * Divides by 1024 while the value is strictly above 1024, counting steps to pick the unit
	 * suffix. Example: 1536 becomes 1.5 after one step, giving "1.50KB", while exactly 1024 takes
	 * no step and gives "1024.00B".
	 */
	public static String formatFileSize(long size) {
		int i = 0;
		// The "#.00" pattern always prints two decimals and no digit for a zero integer part, so 0
		// formats as ".00B".
		DecimalFormat df = new DecimalFormat("#.00");

		float temp = size;
		while (temp > 1024) {
			temp = temp / (float) 1024;
			i++;
		}
		String resultValue = df.format(temp);
		switch (i) {
		case 0:
			resultValue += "B";
			break;
		case 1:
			resultValue += "KB";
			break;
		case 2:
			resultValue += "M";
			break;
		case 3:
			resultValue += "G";
			break;
		case 4:
			resultValue += "P";
			break;
		case 5:
			resultValue += "E";
			break;
		case 6:
			resultValue += "Z";
			break;
		case 7:
			resultValue += "Y";
			break;

		// Past the eighth unit no suffix is added and the bare number is returned.
		default:
			break;
		}
		return resultValue;
	}

	/**
	 * 读取存储文件夹中的文件
	 * 
	 * @param pathFileName
	 * @return
	 */
	public static String readFileContent(String pathFileName) throws IOException {
		InputStreamReader iStreamReader = null;
		BufferedReader bReader = null;
		StringBuilder builder = new StringBuilder();
		try {
			String fileName = getStoragePath() + pathFileName;
			File file = new File(fileName);
			iStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			bReader = new BufferedReader(iStreamReader);
			String inputStr;
			while ((inputStr = bReader.readLine()) != null) {
				builder.append(inputStr);
			}
		} catch (Exception e) {
			Log.e("FileManager", "readContent ==>" + e.getMessage());
		} finally {
			if (bReader != null) {
				bReader.close();
			}
			if (iStreamReader != null) {
				iStreamReader.close();
			}
		}
		return builder.toString();
	}

	/**
	 * Appends UTF-8 text to a file under getStoragePath(), creating it first if absent. Errors
	 * while creating or writing are logged, not thrown.
	 */
	public static void appendToFile(String fileName, String content) throws IOException {
		FileOutputStream iStream = null;
		BufferedWriter bWriter = null;
		try {
			String fName = getStoragePath() + fileName;
			File file = new File(fName);
			if (!file.exists()) {
				file.createNewFile();
			}

			// The true flag opens the stream in append mode, so earlier content is kept.
			bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "utf-8"));
			bWriter.write(content);

		} catch (Exception ex) {
			Log.e("FileManager", "saveErrorLog ==>" + ex.getMessage());
		} finally {
			if (iStream != null) {
				iStream.close();
				iStream = null;
			}
			if (bWriter != null) {
				// Closing the BufferedWriter flushes the buffered text to the file; without it
				// nothing may be written.
				bWriter.close();
				bWriter = null;
			}
		}
	}
	
	/**
	 * Same line-joining UTF-8 read as readFileContent, but pathFileName is used as given, not
	 * relative to the storage folder.
	 */
	public static String readTextFile(String pathFileName) throws IOException{
		InputStreamReader iStreamReader = null;
		BufferedReader bReader = null;
		StringBuilder builder = new StringBuilder();
		try {
			File file = new File(pathFileName);
			iStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			bReader = new BufferedReader(iStreamReader);
			String inputStr;
			while ((inputStr = bReader.readLine()) != null) {
				builder.append(inputStr);
			}
		} catch (Exception e) {
			Log.e("FileManager", "readContent ==>" + e.getMessage());
		} finally {
			if (bReader != null) {
				bReader.close();
			}
			if (iStreamReader != null) {
				iStreamReader.close();
			}
		}
		return builder.toString();
	}

	/**
	 * Replaces the file's whole content with UTF-8 text at a path used as given, creating the file
	 * if needed.
	 */
	public static void writeTextFile(String pathFileName, String content) throws IOException {
		FileOutputStream iStream = null;
		BufferedWriter bWriter = null;
		try {
			File file = new File(pathFileName);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// Opening a FileOutputStream without append truncates the existing file to zero
				// length before the new content is written.
				iStream = new FileOutputStream(pathFileName);
				iStream.write(new String("").getBytes());
			}
			// false means overwrite, so the file ends up holding only the new content.
			bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "utf-8"));
			bWriter.write(content);

		} catch (Exception ex) {
			Log.e("FileManager", "saveErrorLog ==>" + ex.getMessage());
		} finally {
			if (iStream != null) {
				iStream.close();
				iStream = null;
			}
			if (bWriter != null) {
				bWriter.close();
				bWriter = null;
			}
		}
	}

	/**
	 * 获取文件最后修改时间
	 * 
	 * @param pathFileName
	 * @throws IOException
	 */
	public static Date getFileLastModified(String pathFileName) throws IOException {
		Date fileLastTime = null;
		FileOutputStream iStream = null;
		BufferedWriter bWriter = null;
		try {
			String fileName = getStoragePath() + pathFileName;
			File file = new File(fileName);
			if (file.exists()) {
				long lastTime = file.lastModified();
				fileLastTime = new Date(lastTime);
			}

		} catch (Exception e) {
			Log.e("FileManager", "getFileLastTime ==>" + e.getMessage());
		} finally {
			try {
				if (iStream != null) {
					iStream.close();
					iStream = null;
				}
				if (bWriter != null) {
					bWriter.close();
					bWriter = null;
				}
			} catch (IOException e) {
			}
		}
		return fileLastTime;
	}

	// 查看文件是否存在
	public static boolean isStorageFileExists(String pathFileName) throws Exception {
		boolean bool = false;
		try {
			String fName = getStoragePath() + pathFileName;
			File file = new File(fName);
			if (file.exists())
				bool = true;
		} catch (Exception ex) {
		}
		return bool;
	}

	/**
	 * Same check as isStorageFileExists, but for a path used as given.
	 */
	public static boolean isFileExists(String pathFileName) throws Exception {
		boolean bool = false;
		try {
			File file = new File(pathFileName);
			if (file.exists())
				bool = true;
		} catch (Exception ex) {
		}
		return bool;
	}

	
	/**
	 * 读取存储文件夹中的图片
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap loadStorageBitmap(String fileName) {

		Bitmap bitmap = null;
		ByteArrayOutputStream array = null;
		FileInputStream iStream = null;
		try {
			String fName = getStoragePath() + fileName;
			File file = new File(fName);

			iStream = new FileInputStream(file);
			array = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = iStream.read(buffer)) != -1) {
				array.write(buffer, 0, length);
			}
			byte[] data = array.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			Log.e("FileManager", "getImageLogo ==>" + e.getMessage());
		} finally {
			try {
				if (array != null)
					array.close();
			} catch (IOException ex) {
				Log.e("FileManager", "getImageLogo ==>" + ex.getMessage());
			}
			try {
				if (iStream != null)
					iStream.close();
			} catch (IOException ex) {
				Log.e("FileManager", "getImageLogo ==>" + ex.getMessage());
			}
		}
		return bitmap;
	}

	/**
	 * Same read-and-decode as loadStorageBitmap for a path used as given. A missing file is
	 * checked first and gives null without a log entry.
	 */
	public static Bitmap loadBitmap(String pathFileName) {
		Bitmap bitmap = null;
		ByteArrayOutputStream array = null;
		FileInputStream iStream = null;
		try {
			File file = new File(pathFileName);
			if (file.exists()) {
				iStream = new FileInputStream(file);
				array = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = iStream.read(buffer)) != -1) {
					array.write(buffer, 0, length);
				}
				byte[] data = array.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception ex) {
			Log.e("FileManager", "getAbsoluteImage ==>" + ex.getMessage());
		} finally {
			try {
				if (array != null)
					array.close();
			} catch (IOException ex) {
				Log.e("FileManager", "getAbsoluteImage ==>" + ex.getMessage());
			}
			try {
				if (iStream != null)
					iStream.close();
			} catch (IOException ex) {
				Log.e("FileManager", "getAbsoluteImage ==>" + ex.getMessage());
			}
		}
		return bitmap;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 and writes it under the storage folder,
	 * replacing any file of that name. A null bitmap returns at once without touching the file.
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) {
		ByteArrayOutputStream array = null;
		FileOutputStream opStream = null;
		if (bitmap == null) {
			return;
		}
		try {

			if (bitmap != null) {
				// Four bytes per pixel is only the initial buffer capacity; for example, a 100x50
				// bitmap reserves 20000 bytes, and the stream grows if the JPEG needs more.
				int size = bitmap.getWidth() * bitmap.getHeight() * 4;
				array = new ByteArrayOutputStream(size);
				// 质量0-100
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, array);
			}
			byte[] data = null;
			if (array != null) {
				data = array.toByteArray();
			}

			String fName = getStoragePath() + fileName;
			opStream = new FileOutputStream(fName);
			opStream.write(data);

		} catch (FileNotFoundException e) {
			Log.e("FileManager", "saveImageLogo ==>" + e.getMessage());
		} catch (IOException e) {
			Log.e("FileManager", "saveImageLogo ==>" + e.getMessage());
		} finally {
			try {
				if (array != null)
					array.close();
			} catch (IOException ex) {
				Log.e("FileManager", "saveImageLogo ==>" + ex.getMessage());
			}
			try {
				if (opStream != null)
					opStream.close();
			} catch (IOException ex) {
				Log.e("FileManager", "saveImageLogo ==>" + ex.getMessage());
			}
		}
	}

	/**
	 * Writes the bytes to the given path, replacing any existing file; open and write errors are
	 * logged, not thrown.
	 */
	public static void saveBytesToFile(byte[] b, String file) {
		ByteArrayOutputStream array = null;
		FileOutputStream opStream = null;
		try {
			opStream = new FileOutputStream(file);
			opStream.write(b);
		} catch (FileNotFoundException e) {
			Log.e("FileManager", "saveBytesToFile ==>" + e.getMessage());
		} catch (IOException e) {
			Log.e("FileManager", "saveBytesToFile ==>" + e.getMessage());
		} finally {
			try {
				if (array != null)
					array.close();
			} catch (IOException ex) {
				Log.e("FileManager", "saveBytesToFile ==>" + ex.getMessage());
			}
			try {
				if (opStream != null)
					opStream.close();
			} catch (IOException ex) {
				Log.e("FileManager", "saveBytesToFile ==>" + ex.getMessage());
			}
		}

	}

	/**
	 * 清除存储文件夹
	 * 
	 * @return
	 */
	public static boolean clearStorageDir() {
		boolean qStatus = true;
		try {
			String path = getStoragePath();
			// 如果dir_path不是以文件分隔符结尾，自动添加文件分隔符
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			File dirFile = new File(path);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				return false;
			}
			boolean flag = true;
			// 删除文件夹下的所有文件(不含子目录)
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					// 如果删除失败，则跳出
					if (!flag) {
						break;
					}
				}
			}
			if (!flag) {
				return false;
			}
			if (!dirFile.delete()) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			qStatus = true;
			Log.e("FileManager", "delete ==>" + ex.getMessage());
		}

		return qStatus;
	}

	/**
	 * Returns File.delete()'s result, which is false for a missing file or a folder that is not
	 * empty.
	 */
	public static boolean deleteFile(String fileName) {
		boolean flag = false;
		try {
			File file = new File(fileName);
			flag = file.delete();
		} catch (Exception ex) {
			Log.e("FileManager", "delete ==>" + ex.getMessage());
		}

		return flag;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteRecursively(File file) {
		boolean flag = false;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * 
	 * @Title: readFileBytes
	 * @Description: 读取文件 字节流
	 * @param: @param fileRelativePath
	 *             文件路径
	 * @param: @return
	 * @return: byte[]
	 * @throws
	 */
	public static byte[] readFileBytes(String fileRelativePath) {
		byte[] data = null;
		ByteArrayOutputStream array = null;
		FileInputStream iStream = null;
		try {
			File file = new File(fileRelativePath);
			if (file.exists()) {
				iStream = new FileInputStream(file);
				array = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = iStream.read(buffer)) != -1) {
					array.write(buffer, 0, length);
				}
				data = array.toByteArray();
			}
		} catch (Exception ex) {
			Log.e("getBytesByName", "getBytesByName ==>" + ex.getMessage());
		} finally {
			try {
				if (array != null)
					array.close();
			} catch (IOException ex) {
				Log.e("getBytesByName", "getBytesByName ==>" + ex.getMessage());
			}
			try {
				if (iStream != null)
					iStream.close();
			} catch (IOException ex) {
				Log.e("FileManager", "getImageLogo ==>" + ex.getMessage());
			}
		}
		return data;
	}

	/**
	 * 取得文件夹大小
	 * 
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		if (file.exists() == true) {
			File[] array = file.listFiles();
			int size_int = array.length;
			for (int j = 0; j < size_int; j++) {
				File f = array[j];
				if (f.isDirectory()) {
					size = size + getFolderSize(f);
				} else {
					size = size + f.length();
				}
			}
		}
		return size;
	}
}
