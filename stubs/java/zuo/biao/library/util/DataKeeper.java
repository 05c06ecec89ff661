// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): the app's file folders.
package zuo.biao.library.util;

import android.content.Context;

import java.io.File;

public class DataKeeper {
	public static String fileRootPath;
	public static String imagePath;

	/**根目录在应用的外部文件目录下，没有外部存储时用内部目录*/
	public static void init(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		fileRootPath = root.getAbsolutePath();
		imagePath = fileRootPath + "/image";
		new File(imagePath).mkdirs();
	}
}
