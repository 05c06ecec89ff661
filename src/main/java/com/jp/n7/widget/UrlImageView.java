/*
 * An ImageView that holds two bitmaps loaded through Universal Image Loader, a normal one and a
 * selected one, and swaps between them when its selected state changes. URLs can come from the
 * UrlImage XML attributes or from the setters, but only the setters start a download. The normal
 * image is shown as soon as it arrives. The selected image is only stored, and its arrival is
 * reported with menuIndex to the optional UrlImageLoadingListener. setSelected posts NORMAL or
 * SELECT to a handler, which shows the matching bitmap once it has loaded.
 */
package com.jp.n7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jp.n7.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UrlImageView extends ImageView {

	/**正常状态*/
	private static final int NORMAL = 0;
	/**选择状态*/
	private static final int SELECT = 1;
	/**正常状态图片*/
	private Bitmap normalImage;
	/**选择状态图片*/
	private Bitmap selectImage;

	/**正常状态图片url*/
	private String normalImageUrl;
	/**选择状态图片url*/
	private String selectImageUrl;

	/**
	 * Static, so every instance shares it; each constructor sets it from
	 * ImageLoader.getInstance().
	 */
	private static ImageLoader imageLoader;

	private UrlImageLoadingListener urlImageLoadingListener;

	/**
	 * Points to this view, so the loader callbacks and the handler can reach it.
	 */
	private UrlImageView view = null;

	/**
	 * Handed back unchanged in onLoadingComplete; it stays -1 until setMenuIndex is called.
	 */
	private int menuIndex = -1;
	
	public UrlImageView(Context context) {
		super(context);
		view = this;
		imageLoader = ImageLoader.getInstance();
	}
	
	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = this;
		imageLoader = ImageLoader.getInstance();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.UrlImage);
		
		// These URLs are only stored; no image loads until setNormalImageUrl or setSelectImageUrl
		// is called.
		normalImageUrl = typedArray.getString(R.styleable.UrlImage_normalImageUrl);
		selectImageUrl = typedArray.getString(R.styleable.UrlImage_selectImageUrl);
		typedArray.recycle();
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The swap goes through the handler, so the bitmap changes when the handler processes the
		// message, not inside this call.
		if (selected) {
			sendMsg(SELECT);
		} else {
			sendMsg(NORMAL);
		}
	}
	
	private ImageLoadingListener normalImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Displays the normal image right away, even if the view is currently selected.
			normalImage = loadedImage;
			UrlImageView.this.view.setImageBitmap(normalImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private ImageLoadingListener selectImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only stored here; it appears the next time setSelected(true) runs.
			selectImage = loadedImage;

			if(null != urlImageLoadingListener){
				urlImageLoadingListener.onLoadingComplete(UrlImageView.this.view, menuIndex);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	
	Handler viewHandler = new Handler() {  
        public void handleMessage(android.os.Message msg) {
        	switch (msg.what) {
        		case NORMAL:
        			// If the bitmap for the requested state has not loaded yet, the current image
        			// stays in place.
        			if (null != normalImage) {
						view.setImageBitmap(normalImage);
					}
        			break;
        		case SELECT:
        			if (null != selectImage) {
						view.setImageBitmap(selectImage);
					} 
        			break;
        	}
        }
    };
    
    /**
     * 发送切换显示状态的消息
     * @param type 类型
     */
    private void sendMsg(int type) {  
        Message msg = viewHandler.obtainMessage();  
        msg.what = type;  
        viewHandler.sendMessage(msg);  
    }

	public String getNormalImageUrl() {
		return normalImageUrl;
	}

	public void setNormalImageUrl(String normalImageUrl) {
		this.normalImageUrl = normalImageUrl;
		// Each call starts another asynchronous load, whose result arrives in
		// normalImageLoadingListener.
		imageLoader.loadImage(normalImageUrl, normalImageLoadingListener);
	}

	public String getSelectImageUrl() {
		return selectImageUrl;
	}

	public void setSelectImageUrl(String selectImageUrl) {
		this.selectImageUrl = selectImageUrl;
		// The result arrives in selectImageLoadingListener, which stores it without displaying it.
		imageLoader.loadImage(selectImageUrl, selectImageLoadingListener);
	}

	public void setMenuIndex(int menuIndex) {
		this.menuIndex = menuIndex;
	}

	public void setUrlImageLoadingListener(UrlImageLoadingListener urlImageLoadingListener) {
		this.urlImageLoadingListener = urlImageLoadingListener;
	}

	public interface UrlImageLoadingListener{

		/**
		 * 加载完成
		 * @param view
		 * @param menuIndex
		 */
		void onLoadingComplete(UrlImageView view, int menuIndex);
	}
}
