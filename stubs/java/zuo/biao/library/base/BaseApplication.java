// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): sets up the file folders and Universal Image Loader.
package zuo.biao.library.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import zuo.biao.library.util.DataKeeper;

public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DataKeeper.init(this);
		//内存缓存 + 磁盘缓存（应用缓存目录）
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.build());
	}
}
