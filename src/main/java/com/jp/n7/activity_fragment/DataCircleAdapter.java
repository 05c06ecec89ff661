/*
 * Binds each CircleData post to a recycled list row and wires the row's actions. Rows come in
 * three kinds chosen by the type code: "A" shows one image or an image grid, "B" a video cover,
 * and "C" a web link card. Each kind has its own content area and its own button group, which the
 * iv_more toggle reveals. The buttons copy the title to the clipboard, share through the fragment
 * or WxUtil, or start downloads through DownPicUtil. The download callbacks ask the media scanner
 * to index the saved file. Because rows are reused, every bind resets the visibility of the areas
 * its kind does not use.
 */
package com.jp.n7.activity_fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jp.n7.R;
import com.jp.n7.adapter.ImageGridAdapter;
import com.jp.n7.application.Conf;
import com.jp.n7.model.CircleData;
import com.jp.n7.model.CircleImage;
import com.jp.n7.util.DownPicUtil;
import com.jp.n7.util.DownPicUtil.DownFinishListener;
import com.jp.n7.util.WxUtil;
import com.jp.n7.view.WebViewOtherActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.ImageLoaderUtil.ImageDownloadListener;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.StringUtils;

//可以考虑ListView在item混布时优化getView的2种方式:
//1.在convertView中设置多种不同的tag(不常用，不然还不如分开写)
//2.模仿RecyclerView.ViewHolder
public class DataCircleAdapter extends BaseAdapter<CircleData> {
	static final String INTENT_TITLE = "INTENT_TITLE";
	public static final String INTENT_IMAGE = "INTENT_IMAGE";
	public static final String INTENT_URL = "INTENT_URL";
	/**
	 * Replaced each time a multi-image row is bound, so it only holds the grid adapter made last.
	 */
	private ImageGridAdapter adapter;
	
	/**
	 * These defaults are overwritten in the constructor. The initial 300 in imageWidthVideo is the
	 * margin term its formula uses.
	 */
	private  int imageWidth=300;
	private  int imageWidthWeb=60;
	private  int padding=60;
	private  int imageWidthVideo=300;
    private int head_width=40;
    private int show_width = 100;
    
    /**
     * When true, each row also shows the post's status text and forward count.
     */
    private boolean isMe; //是我发布的

	public DataCircleAdapter(Activity context, DataCircleListFragment fragment, boolean isMe) {
		super(context);
		this.fragment = fragment;
		this.isMe = isMe;
		head_width=(int)context.getResources().getDimension(R.dimen.head_width);

		// Content width is the screen minus the avatar column. For example, a 1080 screen with a
		// 120 head gives show_width 960 and imageWidth 288 (30%).
		show_width = Conf.screenWidth-head_width;
		imageWidth=(int)(show_width*0.3);
		
		imageWidthWeb =(int)context.getResources().getDimension(R.dimen.share_web_image_width);
		padding=(int)context.getResources().getDimension(R.dimen.share_web_padding_right);
		// This reads the field's initial 300 before overwriting it: screenWidth minus 600, e.g.
		// 1080 becomes 480. The result is the decode width for video covers.
		imageWidthVideo=Conf.screenWidth-imageWidthVideo*2;


	}

    private DataCircleListFragment fragment;

	/**
	 * The ViewHolder is cached on the row as its tag. A fresh row is inflated only when
	 * convertView is null or carries no holder. After that, every area is set from the current
	 * item.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		holder = convertView == null ? null : (ViewHolder) convertView.getTag();
		if (holder == null) {
			convertView = inflater.inflate(R.layout.cirle_data_item, parent,
                    false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_createTime = (TextView) convertView
					.findViewById(R.id.tv_createTime);
			holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);

			holder.tv_zf = (TextView) convertView.findViewById(R.id.tv_zf);
			holder.tv_bc = (TextView) convertView.findViewById(R.id.tv_bc);
			holder.ll_button = (LinearLayout) convertView.findViewById(R.id.ll_button);
			holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
			holder.gv_images = (GridView) convertView.findViewById(R.id.gv_images);
			holder.ll_button_a = (LinearLayout) convertView.findViewById(R.id.ll_button_a);
			holder.ll_button_b = (LinearLayout) convertView.findViewById(R.id.ll_button_b);
			holder.ll_button_c = (LinearLayout) convertView.findViewById(R.id.ll_button_c);
			holder.tv_zf_c  = (TextView) convertView.findViewById(R.id.tv_zf_c);
			holder.tv_bc_b = (TextView) convertView.findViewById(R.id.tv_bc_b);
			holder.tv_zf_b = (TextView) convertView.findViewById(R.id.tv_zf_b);
			holder.ll_web = (LinearLayout) convertView.findViewById(R.id.ll_web);
			holder.tv_title_web = (TextView) convertView.findViewById(R.id.tv_title_web);
			holder.iv_image_web = (ImageView) convertView.findViewById(R.id.iv_image_web);
			holder.ll_video = (FrameLayout) convertView.findViewById(R.id.ll_video);
			holder.iv_image_video = (ImageView) convertView.findViewById(R.id.iv_image_video);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_forwardQty = (TextView) convertView.findViewById(R.id.tv_forwardQty);
			holder.ll_forward_qty = (LinearLayout) convertView.findViewById(R.id.ll_forward_qty);

			// The name is made bold once, when the row is created. Recycled rows keep the paint
			// setting.
			setBoldText(holder.tv_name, true);
			convertView.setTag(holder);
		}

		final CircleData data = getItem(position);
		
		if(isMe){
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.ll_forward_qty.setVisibility(View.VISIBLE);
			
			holder.tv_forwardQty.setText(""+data.getForwardQty());
			holder.tv_status.setText(data.getStatusInfo());
			
		}
		// Captured as final so the click handlers below can collapse the action bar after acting.
		final LinearLayout ll_button=holder.ll_button;
		 
		ImageLoaderUtil.loadImage(holder.iv_head, data.getHeadURL());
		holder.tv_name.setText(data.getAuthor());
        final List<CircleImage> list=data.getImages();
        // With a null type, no content area is touched here, and all three button groups are
        // hidden further down.
        if(data.getType()!=null){
        if(data.getType().equals("A")){
        	holder.ll_web.setVisibility(View.GONE);
        	holder.tv_title.setVisibility(View.VISIBLE);
    		holder.ll_video.setVisibility(View.GONE);
		// An "A" row with no images hides ll_image and gv_images, so no earlier post's picture shows.
		if (list != null && list.size() > 0) {
			
			if (list.size() > 1) {
				holder.ll_image.setVisibility(View.GONE);
				holder.gv_images.setVisibility(View.VISIBLE);
				adapter = new ImageGridAdapter(context, list);
				holder.gv_images.setAdapter(adapter);
				LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) holder.gv_images.getLayoutParams();
				
				params.width = (int)(show_width*0.9);
				holder.gv_images.setNumColumns(3);
				// Rows are the ceiling of count/3. For example, 5 images give 1 full row plus 1
				// partial row, so line is 2.
				int line=list.size()/3;
				if(list.size()%3>0){
					line++;
				}
				// Four images are laid out 2×2 in a narrower grid (60% of content width) instead
				// of 3+1.
				if(list.size()==4){
					line=2;
					holder.gv_images.setNumColumns(2);
					params.width=(int) (show_width*0.6);
				}
				
				// Height is 30% of screen width per row. For 5 images on a 1080 screen that is 324
				// × 2 = 648.
				params.height=(int) (Conf.screenWidth*0.3*line);
				holder.gv_images.setLayoutParams(params);
			} else {
				// A size stored by an earlier download lets the box take its final dimensions
				// before the image arrives. The first bind falls back to WRAP_CONTENT.
				if(data.getImages().get(0).getShowWidth()>0){
					LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) holder.ll_image.getLayoutParams();
				    params.width=data.getImages().get(0).getShowWidth();
				    params.height=data.getImages().get(0).getShowHeight();
				    holder.ll_image.setLayoutParams(params);
				}else{
					LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) holder.ll_image.getLayoutParams();
				    params.width=LinearLayout.LayoutParams.WRAP_CONTENT;
				    params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				    holder.ll_image.setLayoutParams(params);
				}
				holder.ll_image.setVisibility(View.VISIBLE);
				// Stores the loaded image's size on the model item. Later binds of the same post
				// then take the sized branch above.
				ImageDownloadListener mImageDownloadListener=new ImageDownloadListener() {
					@Override
					public void onDownloaded(String url, int width, int height) {
						data.getImages().get(0).setShowWidth(width);
						data.getImages().get(0).setShowHeight(height);
					}
				};
				holder.gv_images.setVisibility(View.GONE);
				ImageLoaderUtil.loadImage(holder.iv_image, data.getImages().get(0).getImageUrl(),0,imageWidth,mImageDownloadListener);
			}
			 
		 } else {
			holder.ll_image.setVisibility(View.GONE);
			holder.gv_images.setVisibility(View.GONE);
		 }
       }else if(data.getType().equals("B")){
    	   holder.ll_image.setVisibility(View.GONE);
    	   holder.gv_images.setVisibility(View.GONE);
    	   holder.ll_web.setVisibility(View.GONE);
    	   holder.tv_title.setVisibility(View.VISIBLE);
    	   holder.ll_video.setVisibility(View.VISIBLE);
    	   if (list != null && list.size() > 0) {
    		   // Only the first image's small URL is used, as the video cover.
    		   ImageLoaderUtil.loadImage(holder.iv_image_video, data.getImages().get(0).getSmallImageUrl(),0,imageWidthVideo,null);
    	   }
    	   
       }else if(data.getType().equals("C")){ 
    	 
    	   holder.ll_video.setVisibility(View.GONE);
    	   holder.tv_title.setVisibility(View.GONE);
    	   holder.ll_image.setVisibility(View.GONE);
    	   holder.gv_images.setVisibility(View.GONE);
    	   holder.ll_web.setVisibility(View.VISIBLE);
    	   holder.tv_title_web.setText(data.getTitle());
    	   if (list != null && list.size() > 0) {
    		   // The web card shows the first image's small URL as a square thumbnail. Without
    		   // images the thumbnail is not loaded.
    		   ImageLoaderUtil.loadImageSquare(holder.iv_image_web, list.get(0).getSmallImageUrl(),0,imageWidthWeb,null);
    	   }
       }
        }
        // The action bar starts collapsed on every bind, so a recycled row never shows the
        // previous item's open menu.
        ll_button.setVisibility(View.GONE);
		holder.tv_title.setText(StringUtil.getTrimedString(data.getTitle()));
		holder.tv_createTime.setText(StringUtil.getNoBlankString(data
				.getCreateTime()));
		// The click handler is only replaced when images exist; for an empty list the image box is
		// hidden above, so the recycled view's previous handler can't be reached.
		if (list != null && list.size() > 0) {
			holder.iv_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pager gets a one-element list holding the first full-size image, opened
					// at index 0.
					ArrayList<String> urls=new ArrayList<String>();
						urls.add(list.get(0).getImageUrl());
						Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putExtra(EXTRA_IMAGE_URLS, urls);
						intent.putExtra(EXTRA_IMAGE_INDEX, 0);
						context.startActivity(intent);
				}
			});
		}

		holder.iv_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles the action bar that holds the button groups.
				if (ll_button.getVisibility() == View.GONE) {
					ll_button.setVisibility(View.VISIBLE);
				} else {
					ll_button.setVisibility(View.GONE);
				}
			}
		});

		if(data.getType()!=null){
         if(data.getType().equals("A")){
		// Handlers are set only for the current type's buttons. The other groups are hidden below,
		// so their stale handlers cannot be clicked.
		holder.tv_zf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_button.setVisibility(View.GONE);
				// 将文字放入粘贴板
				ClipboardManager cm = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(data.getTitle());
				// More than one image goes through the multi-picture share; exactly one uses the
				// fragment's share with kind 0; an empty or missing list only copies the title.
				if (list != null && list.size() > 1) {
					WxUtil.shareMultiplePictureToTimeLine(context, list,
							data.getTitle());
				} else if (list != null && list.size() == 1) {
                   
					fragment.showShare(0, data.getTitle(), data.getTitle(),
							list.get(0).getImageUrl(), list.get(0)
									.getSmallImageUrl());
				}

			}
		});

		// One download is started per image; see saveImages.
		holder.tv_bc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_button.setVisibility(View.GONE);
				// 保存图片
				if (list != null && list.size() > 0) {
					saveImages(list);
				}
			}
		});
           }else if(data.getType().equals("B")){
        	   	// Video share uses showShare kind 2 with the link URL and the first image's small
        	   	// URL as cover. With no images, nothing is shared.
        	   	holder.tv_zf_b.setOnClickListener(new OnClickListener() {
        		   	@Override
        		   	public void onClick(View v) {

        		   		ll_button.setVisibility(View.GONE);
        		   		if (list != null && list.size() > 0) {
        		   			String cover="";
        		   			if(list.size()>0){
        		   				cover=list.get(0).getSmallImageUrl();
        		   			}
        		   			fragment.showShare(2, data.getTitle(), data.getTitle(),
        						data.getLinkUrl(), cover);
        		   		}
        		   	}
		});
        	   	
        	   	// Plays the linked video in VideoSurface, passed under the "url" extra.
        	   	holder.ll_video.setOnClickListener(new OnClickListener() {
		   		   	@Override
		   		   	public void onClick(View v) {
		   		   		Intent intent=new Intent(context,VideoSurface.class);
		   		   		intent.putExtra("url", data.getLinkUrl());
		   		   		context.startActivity(intent);
		   		   	}
        	   	});
        	   	
        	   	
        	   	holder.tv_bc_b.setOnClickListener(new OnClickListener(){
		   		   	@Override
		   		   	public void onClick(View v){
		   		   		ll_button.setVisibility(View.GONE);
		   		   		// 将文字放入粘贴板
		   		   		ClipboardManager cm = (ClipboardManager) context
		   		   							.getSystemService(Context.CLIPBOARD_SERVICE);
		   		   		// The title is copied even when the link is blank. The download starts
		   		   		// only for a non-blank link, and its completion goes to
		   		   		// downFinishListener.
		   		   		cm.setText(data.getTitle());
		   		   		// 下载视屏
		   		   		if (!StringUtils.isBlank(data.getLinkUrl())) {
		   		   			Toast.makeText(context, "内容复制,视频开始下载",Toast.LENGTH_SHORT).show();
		   		   			DownPicUtil.downPic(data.getLinkUrl(), downFinishListener);

         			}

			}
		});


         		  }else if(data.getType().equals("C")){
		// Tapping the card opens WebViewOtherActivity with the title, cover and link under the
		// INTENT_* keys.
		holder.ll_web.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				   ll_button.setVisibility(View.GONE);
				Intent intent = new Intent(context, WebViewOtherActivity.class);
				intent.putExtra(INTENT_TITLE, data.getTitle());
				// A web row with no images opens with no cover.
				intent.putExtra(INTENT_IMAGE, list != null && list.size() > 0 ? list.get(0).getSmallImageUrl() : "");
				intent.putExtra(INTENT_URL, data.getLinkUrl());
				context.startActivity(intent);
			}
		});
		
		// Web share uses showShare kind 1. Like the video share, it does nothing without images.
		holder.tv_zf_c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ll_button.setVisibility(View.GONE);
				if (list != null && list.size() > 0) {
					String cover="";
					if(list.size()>0){
						cover=list.get(0).getSmallImageUrl();
					}
					fragment.showShare(1, data.getTitle(), data.getTitle(),
							data.getLinkUrl(), cover);
				}
			}

	});
        }
		}
        //分享图标
        if(data.getType()!=null){
       // Exactly one button group is visible for a known type. An unknown non-null type leaves the
       // groups as the recycled row had them.
       if(data.getType().equals("A")){
         holder.ll_button_a.setVisibility(View.VISIBLE);
    	   holder.ll_button_b.setVisibility(View.GONE);
    	   holder.ll_button_c.setVisibility(View.GONE);
       }else if(data.getType().equals("B")){
    	   holder.ll_button_a.setVisibility(View.GONE);
    	   holder.ll_button_b.setVisibility(View.VISIBLE);
    	   holder.ll_button_c.setVisibility(View.GONE);
       }else if(data.getType().equals("C")){
    	   holder.ll_button_a.setVisibility(View.GONE);
    	   holder.ll_button_b.setVisibility(View.GONE);
    	   holder.ll_button_c.setVisibility(View.VISIBLE);
       }
        }else{holder.ll_button_a.setVisibility(View.GONE);
   	   holder.ll_button_b.setVisibility(View.GONE);
   	   holder.ll_button_c.setVisibility(View.GONE);} 
		// The fully bound convertView is handed to the base class, whose result is returned.
		return super.getView(position, convertView, parent);
	}

	static class ViewHolder {// 加static是因为该类是内部类，需要与对象绑定，实例化取消对外部类的绑定。static效率较高。
		public ImageView iv_image;
		public TextView tv_title;
		public TextView tv_createTime;
		public ImageView iv_more;
       
		public TextView tv_zf;
		public TextView tv_bc;
		public LinearLayout ll_button;
		public LinearLayout ll_image;
		public GridView gv_images;
		
		public LinearLayout ll_button_a;
		public LinearLayout ll_button_b;
		public LinearLayout ll_button_c;
		
		public TextView tv_zf_b;
		public TextView tv_bc_b;
		
		public TextView tv_zf_c;
		public LinearLayout ll_web;
		public TextView tv_title_web;
		public ImageView iv_image_web;
		
		public FrameLayout ll_video;
		public ImageView iv_image_video;
		public TextView tv_name;
		public ImageView iv_head;
		
		public TextView tv_status;
		public LinearLayout ll_forward_qty;
		public TextView tv_forwardQty;
		 
	}
	  /**
	   * 处理图片
	   * @return
	   */
	private int getImageHeight(String width,String height,int newWidth) {
			int newHight = 100;
			try {
				int w = Integer.parseInt(width);
				int h = Integer.parseInt(height);
				int scaled = (int) ((h) * ((float) newWidth / w));
			} catch (Exception e) {
			}
			return newHight;
		}
	/**
	 * 保存图片
	 */
	DownFinishListener imageDownFinishListener = new DownFinishListener() {
		@Override
		public void getDownPath(String s) {
			// Runs once per finished image, so saving several images triggers one gallery scan and
			// one toast each.
			refreshPicture(s);
			toast("图片保存成功！" + s);
		}
	};
	/**
	 * Each URL is downloaded independently with the "image" argument, and all of them share
	 * imageDownFinishListener.
	 */
	private void saveImages(List<CircleImage> list) {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {

				DownPicUtil.downPic(list.get(i).getImageUrl(),imageDownFinishListener,
						"image");
			}
		}
	}
	
	/**
	 * KitKat is the cutoff that refreshPicture uses to choose its scanning route.
	 */
	public static boolean hasKitkat(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	public static void scanPhotos(String filePath, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}
	/**
	 * 更新图库的代码方法
	 * 
	 * @param path
	 */
	private void refreshPicture(String path) {
		if(hasKitkat())
		{
			MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener()
			{
				public void onScanCompleted(String path, Uri uri)
				{
					scanPhotos(path,context);
				}
			});


			scanPhotos(path,context);
	    }else{
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
	    }
	}


	/**
	 * Scans one file over its own connection. The constructor connects, the connected callback
	 * scans with no MIME type, and completion disconnects. The scan can only be issued after
	 * connect reports back.
	 */
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		public void onScanCompleted(String path, Uri uri) {
			
			mMs.disconnect();
		}

	}

	/**
	 * Returns the name between the last slash and the last dot, e.g. "/sd/pic/a1.jpg" gives "a1".
	 * It returns null when either character is absent.
	 */
	public String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}

	}
	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

	}
	/**
	 * Fake bold draws a thicker stroke through the text paint. The selected state is set to match
	 * the bold flag.
	 */
	private void setBoldText(TextView v, boolean bold) {
		TextPaint tp = v.getPaint();
		tp.setFakeBoldText(bold); // 设置为粗体
		v.setSelected(bold);
	}
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Keys for the one-image pager intent built in getView.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	
	private DownFinishListener downFinishListener=new DownFinishListener() {
		
		@Override
		public void getDownPath(String s) {
			String[]strings={s};
			String[] type = {"video/*"};
			MediaScannerConnection.scanFile(context, strings,type, null);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(s))));
			
			toast("视频保存成功！");
		}
	};
	/**
	 * Logs the path and runs the same gallery refresh as saved images.
	 */
	ImageDownloadListener mImageDownloadListener=new ImageDownloadListener() {
		@Override
		public void onDownloaded(String s, int width, int height) {
			System.out.println("----"+s);
			
			refreshPicture(s);
		}
	};
}
