// Stand-in for ZBLibrary (zuo.biao.library, this project's fork): image loading through Universal Image Loader.
package zuo.biao.library.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageLoaderUtil {

	public interface ImageDownloadListener {
		void onDownloaded(String url, int width, int height);
	}

	public static void loadImage(ImageView iv, String url) {
		ImageLoader.getInstance().displayImage(url, iv);
	}

	/**按宽度 width 等比缩放后显示；defaultImageRes 为加载中/失败时的图，0 为无*/
	public static void loadImage(ImageView iv, String url, int defaultImageRes, int width, ImageDownloadListener listener) {
		load(iv, url, defaultImageRes, width, false, listener);
	}

	/**居中裁成正方形，边长 width*/
	public static void loadImageSquare(ImageView iv, String url, int defaultImageRes, int width, ImageDownloadListener listener) {
		load(iv, url, defaultImageRes, width, true, listener);
	}

	private static void load(ImageView iv, String url, int defaultImageRes, final int width, final boolean square
			, final ImageDownloadListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageRes).showImageForEmptyUri(defaultImageRes).showImageOnFail(defaultImageRes)
				.cacheInMemory(true).cacheOnDisk(true)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap b) {
						if (square) {
							int side = Math.min(b.getWidth(), b.getHeight());
							b = Bitmap.createBitmap(b, (b.getWidth() - side) / 2, (b.getHeight() - side) / 2, side, side);
						}
						if (width <= 0 || b.getWidth() == width) {
							return b;
						}
						return Bitmap.createScaledBitmap(b, width, Math.max(1, b.getHeight() * width / b.getWidth()), true);
					}
				}).build();
		ImageLoader.getInstance().displayImage(url, iv, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (listener != null && loadedImage != null) {
					listener.onDownloaded(imageUri, loadedImage.getWidth(), loadedImage.getHeight());
				}
			}
		});
	}
}
