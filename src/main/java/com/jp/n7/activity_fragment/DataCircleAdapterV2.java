/*
 * Binds circle posts (CircleData) into feed rows for DataCircleListFragmentV2. Each row takes one
 * of three shapes chosen by the post type: "A" is text with one picture or an image grid, "B" is a
 * video thumbnail, and "C" is a link card. getView inflates or reuses a row and caches its views
 * in ViewHolder. It then sets visibility and content for the type and wires clicks that copy the
 * title to the clipboard and pass share, download and copy-menu work back to the fragment.
 * upDataDownQty and upDataForwardQty write new counts into a row already on screen without a full
 * rebind, and the remaining helpers ask the media scanner to index saved image paths.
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
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;

import com.jp.n7.R;
import com.jp.n7.adapter.ImageGridAdapter;
import com.jp.n7.application.Conf;
import com.jp.n7.model.CircleData;
import com.jp.n7.model.CircleImage;
import com.jp.n7.util.DownPicUtil;
import com.jp.n7.view.WebViewOtherActivity;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.StringUtils;

public class DataCircleAdapterV2 extends BaseAdapter<CircleData> {

    /**
     * Intent extra keys read by the image pager that the single-picture click opens; the URL list
     * goes under EXTRA_IMAGE_URLS and the start index under EXTRA_IMAGE_INDEX.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String INTENT_IMAGE="INTENT_IMAGE";
    static final String INTENT_TITLE= "INTENT_TITLE";
    public static final String INTENT_URL = "INTENT_URL";
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Replaced each time a multi-image row is bound, so it only ever refers to the grid adapter of
     * the most recently bound row.
     */
    private ImageGridAdapter adapter;
    private LinearLayout curr_button;
    private int imageWidth = 300;

    private int imageWidthWeb=60;
    private int padding=60;
    /**
     * Title of the row last long-pressed; unSelectText clears its selected state before another
     * title is marked.
     */
    private  TextView t_title;

    private int imageWidthVideo=300;

    private int head_width = 40;
    private int show_width = 100;
    private boolean isMe=false;
    private DataCircleListFragmentV2 fragment;

    /**
     * All sizes are derived once here from screen and dimension values, so later changes to
     * Conf.screenWidth do not affect an adapter that already exists.
     */
    public DataCircleAdapterV2(Activity context,DataCircleListFragmentV2 fragment,boolean isMe) {
        super(context);
        this.fragment = fragment;
        this.isMe=isMe;
        head_width = (int) context.getResources().getDimension(R.dimen.head_width);
        // Example: screenWidth 1080 and head_width 120 give show_width 960, imageWidth 288 (30%)
        // and imageWidthVideo 576.
        show_width = Conf.screenWidth - head_width;
        imageWidth = (int) (show_width * 0.3);
        imageWidthWeb= (int) (context.getResources().getDimension(R.dimen.share_web_image_width));
        padding= (int) (context.getResources().getDimension(R.dimen.share_web_padding_right));
        imageWidthVideo=imageWidth*2;


    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view whose tag holds no ViewHolder is treated like a missing view and
        // inflated again, so the casts below always have a holder.
        if (convertView == null) {
            holder = null;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder == null) {
            convertView = inflater.inflate(R.layout.cirle_data_item, parent, false);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.tv_zf = (TextView) convertView.findViewById(R.id.tv_zf);
            holder.tv_bc = (TextView) convertView.findViewById(R.id.tv_bc);
            holder.tvZfNum = (TextView) convertView.findViewById(R.id.tv_zf_num);
            holder.tvBcNum = (TextView) convertView.findViewById(R.id.tv_bc_num);
            holder.ll_button = (LinearLayout) convertView.findViewById(R.id.ll_button);
            holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
            holder.gv_images = (GridView) convertView.findViewById(R.id.gv_images);

            ///CircleA
            holder.ll_button_a = (LinearLayout) convertView.findViewById(R.id.ll_button_a);

            ///CircleB
            holder.ll_button_b=(LinearLayout)convertView.findViewById(R.id.ll_button_b);
            holder.ll_button_c=(LinearLayout)convertView.findViewById(R.id.ll_button_c);
            holder.tv_zf_c=(TextView)convertView.findViewById(R.id.tv_zf_c);
            holder.tv_bc_b=(TextView)convertView.findViewById(R.id.tv_bc_b);
            holder.tv_zf_b=(TextView)convertView.findViewById(R.id.tv_zf_b);
            holder.tvZfCNum = (TextView) convertView.findViewById(R.id.tv_zf_c_num);
            holder.tvBcBNum = (TextView) convertView.findViewById(R.id.tv_bc_b_num);
            holder.tvZfBNum = (TextView) convertView.findViewById(R.id.tv_zf_b_num);

            ///CircleC
            holder.ll_web=(LinearLayout)convertView.findViewById(R.id.ll_web);
            holder.tv_title_web=(TextView)convertView.findViewById(R.id.tv_title_web);
            holder.iv_image_web=(ImageView)convertView.findViewById(R.id.iv_image_web);

            ///CircleB video
            holder.ll_video=(FrameLayout)convertView.findViewById(R.id.ll_video);
            holder.iv_image_video=(ImageView)convertView.findViewById(R.id.iv_image_video);

            holder.ll_main=(LinearLayout)convertView.findViewById(R.id.ll_main);
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            holder.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
            holder.tv_forwardQty=(TextView)convertView.findViewById(R.id.tv_forwardQty);
            holder.ll_forward_qty=(LinearLayout)convertView.findViewById(R.id.ll_forward_qty);
            // The name is drawn fake-bold and selected once, when the row is created, because
            // every post keeps that style.
            setBoldText(holder.tv_name, true);

            convertView.setTag(holder);
        }
        final CircleData data = getItem(position);

        // isMe is fixed for the adapter, so every row takes the same branch and these views never
        // need to be hidden again on reuse.
        if(isMe){
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.ll_forward_qty.setVisibility(View.VISIBLE);
            holder.tv_forwardQty.setText(""+data.getForwardQty());
            holder.tv_status.setText(data.getStatusInfo());
        }

        // The single picture is kept between imageWidth and twice that, for example 288 to 576 px
        // when show_width is 960.
        holder.iv_image.setMinimumWidth(imageWidth);
        holder.iv_image.setMinimumHeight(imageWidth);
        holder.iv_image.setMaxWidth(imageWidth*2);
        holder.iv_image.setMaxHeight(imageWidth*2);

        holder.iv_image_video.setMaxWidth(imageWidth*2);
        holder.iv_image_video.setMaxHeight(imageWidth*2);



        final LinearLayout ll_button = holder.ll_button;
        // A video share hides the bar; the next post bound into this row shows it again.
        ll_button.setVisibility(View.VISIBLE);

        //========Image========
        ImageLoaderUtil.loadImage(holder.iv_head, data.getHeadURL());
        holder.tv_name.setText(data.getAuthor());
        // The list may be null or empty; every use below checks for that.
        final List<CircleImage> list = data.getImages();

        // Each type sets the visibility of every block it uses or hides, because a recycled row
        // may still show the blocks of another type.
        if (data.getType()!=null) {
            if(data.getType().equals("A") ) {//===============CircleA========================
                holder.ll_web.setVisibility(View.GONE);
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.ll_video.setVisibility(View.GONE);

                // For type "A" with no images, ll_image and gv_images are hidden, so a recycled row
                // shows no pictures of an earlier post.
                if (list != null && list.size() > 0) {
                    if (list.size() > 1) {//more than one image
                        holder.ll_image.setVisibility(View.GONE);
                        holder.gv_images.setVisibility(View.VISIBLE);

                        // A new grid adapter is built for every bind; the grid's height is set by
                        // hand below because the list row gives it no height of its own.
                        adapter = new ImageGridAdapter(context, list);
                        holder.gv_images.setAdapter(adapter);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gv_images.getLayoutParams();
                        params.width = (int) (show_width * 0.9);
                        //resize
                        int col = 3;
                        holder.gv_images.setNumColumns(col);
                        // Rows needed for three columns, rounded up: 5 images give 5/3 = 1 plus 1
                        // for the remainder, so 2 rows and a height of show_width*0.3*2.
                        int line = list.size() / col;
                        if (list.size() % col > 0)
                            line++;

                        // Four images use a 2x2 grid at 60% width instead of two rows of three
                        // with one left over, so with show_width 960 the grid is 576 by 576.
                        if (list.size() == 4) {
                            line = 2;
                            col = 2;
                            holder.gv_images.setNumColumns(col);
                            params.width = (int) (show_width * 0.6);
                        }

                        params.height = (int) (show_width * 0.3 * line);
                        holder.gv_images.setLayoutParams(params);

                    } else {//normal situation
                        holder.ll_image.setVisibility(View.VISIBLE);
                        // When the picture finishes downloading, its real size is stored on the
                        // first CircleImage, which is the only image in this branch.
                        ImageLoaderUtil.ImageDownloadListener mImageDownloadListener = new ImageLoaderUtil.ImageDownloadListener() {
                            @Override
                            public void onDownloaded(String imagePath, int width, int height) {
                                data.getImages().get(0).setShowWidth(width);//assume there is only one image
                                data.getImages().get(0).setShowHeight(height);
                            }
                        };
                        holder.gv_images.setVisibility(View.GONE);
                        // Loads the full image URL bounded by twice imageWidth; the listener above
                        // receives the downloaded size.
                        ImageLoaderUtil.loadImage(holder.iv_image, data.getImages().get(0).getImageUrl(),0, imageWidth*2, mImageDownloadListener);


                    }
                } else {
                    holder.ll_image.setVisibility(View.GONE);
                    holder.gv_images.setVisibility(View.GONE);
                }

            }else if(data.getType().equals("B")){//===============CircleB========================
                holder.ll_image.setVisibility(View.GONE);
                holder.gv_images.setVisibility(View.GONE);
                holder.ll_web.setVisibility(View.GONE);
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.ll_video.setVisibility(View.VISIBLE);
                if (list != null && list.size() > 0) {
                    // Only the small image of the first entry is used as the video thumbnail,
                    // scaled to imageWidthVideo.
                    ImageLoaderUtil.loadImage(holder.iv_image_video, data.getImages().get(0).getSmallImageUrl(),0,imageWidthVideo,null);
                }

                }else if(data.getType().equals("C")){////===============CircleC========================
                    holder.ll_video.setVisibility(View.GONE);
                    holder.tv_title.setVisibility(View.GONE);
                    holder.ll_image.setVisibility(View.GONE);
                    holder.gv_images.setVisibility(View.GONE);
                    holder.ll_web.setVisibility(View.VISIBLE);

                    // The web card shows the raw title, without the URL decoding that is applied
                    // to tv_title below.
                    holder.tv_title_web.setText(data.getTitle());

                        if (list != null && list.size() > 0) {
                            // Square thumbnail of the first image's small URL at the link-card
                            // image size.
                            ImageLoaderUtil.loadImageSquare(holder.iv_image_web, list.get(0).getSmallImageUrl(), 0, imageWidthWeb,null);

                        }

            }
        }





        //========Button========
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row hides the button bar held in curr_button, if one is
                // held.
                if(curr_button!=null)
                    curr_button.setVisibility(View.GONE);
            }
        });

        // The title is stored URL-encoded; for example "Hello%20World" is shown as "Hello World".
        // If decoding throws, such as on a malformed % escape, the trimmed text is kept as it is.
        String strTitle = StringUtil.getTrimedString(data.getTitle());
        try {
            strTitle = URLDecoder.decode(strTitle, "UTF-8");
        } catch (Exception e) {

        }
        holder.tv_title.setText(strTitle);
        holder.tv_createTime.setText(StringUtil.getNoBlankString(data.getCreateTime()));

        // Final copy of the decoded title for the click listeners, which all copy this text rather
        // than the raw stored title.
        final String copyTitle = strTitle;

        if (list != null && list.size() > 0) {



            // The enlarged view always opens at the first image with a one-element list, even when
            // the post has several.
            holder.iv_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> urls = new ArrayList<>();
                    //just put one url to show here
                    urls.add(list.get(0).getImageUrl());
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra(EXTRA_IMAGE_URLS, urls);
                    intent.putExtra(EXTRA_IMAGE_INDEX, 0);
                    context.startActivity(intent);
                }
            });
        }




        //========Button========
        if (data.getType()!=null) {
            // Share and save listeners are set only for the row's current type; the button groups
            // of other types are hidden further down.
            if (data.getType().equals("A")) {
                holder.tv_zf.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list != null && list.size() > 0) {
                            // URLs of all full-size images, in list order, handed to the fragment.
                            String[] files = new String[list.size()];
                            for (int i = 0; i < files.length; i++) {
                                files[i] = list.get(i).getImageUrl();
                            }
                            // The title goes to the clipboard before sharing so the user can paste
                            // it as the text of the post.
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(copyTitle);//copy content to the phone

                            // Several images go through the fragment's download path with mode 0;
                            // a single image goes straight to showShare with its full and small
                            // URLs.
                            if (list.size() > 1)
                                fragment.downloadImage(data.getDataID(), files, 0,data.getTitle(), position);
                            else if (list.size() == 1)
                                fragment.showShare(data.getDataID(), 0,data.getTitle() ,data.getTitle() , list.get(0).getImageUrl(), list.get(0).getSmallImageUrl(), position);


                        }
                    }

                });
                holder.tv_bc.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list != null && list.size() > 0) {
                            String[] files = new String[list.size()];
                            for (int i = 0; i < files.length; i++) {
                                files[i] = list.get(i).getImageUrl();
                            }

                            // Save uses the same download call as share, but with mode 2 and an
                            // empty title.
                            fragment.downloadImage(data.getDataID(), files, 2,"", position);

                        }
                    }

                });
            }else if(data.getType().equals("B")){

                holder.tv_zf_b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the bar while the video share starts; the next bind of this row
                        // makes it visible again.
                        ll_button.setVisibility(View.INVISIBLE);
                        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(copyTitle);

                        // With a blank link URL the title is still copied but nothing is
                        // downloaded; forward passes mode 4 and save (below) passes mode 3.
                        if(!StringUtils.isBlank(data.getLinkUrl())){
                            fragment.dowloadVideo(data.getDataID(), data.getLinkUrl(), 4, position);
                        }
                    }
                });

                //play Video
                holder.ll_video.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the video URL in the library's full-screen player, then the host
                        // activity's status bar is switched off; the cast requires the context to
                        // be a BaseActivity.
                        JZVideoPlayerStandard.startFullscreen(context, JZVideoPlayerStandard.class, data.getLinkUrl(), "");
                        ((BaseActivity)context).setStatusBar(false);

                    }
                });

                holder.tv_bc_b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(copyTitle);//copy content to the phone

                        if(!StringUtils.isBlank(data.getLinkUrl())){
                            fragment.dowloadVideo(data.getDataID(), data.getLinkUrl(), 3, position);
                        }
                    }

                });

            }else if(data.getType().equals("C")){//CircleC

                holder.ll_web.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewOtherActivity.class);
                        intent.putExtra(INTENT_TITLE,data.getTitle());
                        // A type "C" post with no images opens with no cover.
                        intent.putExtra(INTENT_IMAGE,list != null && list.size() > 0 ? list.get(0).getSmallImageUrl() : "");
                        intent.putExtra(INTENT_URL,data.getLinkUrl());

                        // The post id is passed under a plain "dataId" key, not one of the
                        // constants above.
                        intent.putExtra("dataId",data.getDataID());
                        context.startActivity(intent);
                    }
                });

                holder.tv_zf_c.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing a link needs at least one image, whose small URL becomes the
                        // cover; shareType 1 carries the link URL where type "A" passes an image
                        // URL.
                        if(list != null && list.size()>0){
                            String cover="";
                            if(list.size()>0)
                                cover=list.get(0).getSmallImageUrl();
                            fragment.showShare(data.getDataID(), 1,data.getTitle(), data.getTitle(), data.getLinkUrl(), cover, position);
                        }
                    }
                });

            }
        }


        // Counts and the button group are chosen by type here, after the listeners, so a recycled
        // row always shows only the group of its own type.
        if (data.getType()!=null) {
            if (data.getType().equals("A")) {
                holder.tvBcNum.setText(String.valueOf(data.getDownQty()));
                holder.tvZfNum.setText(String.valueOf(data.getForwardQty()));
                holder.ll_button_a.setVisibility(View.VISIBLE);
                holder.ll_button_b.setVisibility(View.GONE);
                holder.ll_button_c.setVisibility(View.GONE);
            } else {
                if (data.getType().equals("B")) {
                    holder.tvBcBNum.setText(String.valueOf(data.getDownQty()));
                    holder.tvZfBNum.setText(String.valueOf(data.getForwardQty()));
                    holder.ll_button_a.setVisibility(View.GONE);
                    holder.ll_button_b.setVisibility(View.VISIBLE);
                    holder.ll_button_c.setVisibility(View.GONE);
                } else {
                    if (data.getType().equals("C")) {
                        holder.tvZfCNum.setText(String.valueOf(data.getForwardQty()));
                        holder.ll_button_a.setVisibility(View.GONE);
                        holder.ll_button_b.setVisibility(View.GONE);
                        holder.ll_button_c.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // A post with no type shows no action buttons.
            holder.ll_button_a.setVisibility(View.GONE);
            holder.ll_button_b.setVisibility(View.GONE);
            holder.ll_button_c.setVisibility(View.GONE);
        }



        final TextView title=holder.tv_title;
        //========Title========
        holder.tv_title.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Clears the previously marked title before marking this one, so only one title is
                // shown as selected.
                unSelectText();
                title.setSelected(true);
                t_title=title;
                fragment.showCopy(copyTitle,v);

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // A tap on the main block undoes the long press: it deselects the title and asks the
        // fragment to hide the copy menu.
        holder.ll_main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setSelected(false);
                fragment.hideCopy();
            }


        });






        // The fully bound row is handed to the base adapter's getView, whose result is what the
        // list displays.
        return super.getView(position, convertView, parent);
    }

    /**
     * Writes a new download count into the row for position without rebinding it; the data item
     * itself is not changed, so only the screen shows qty.
     */
    public void upDataDownQty(int position, ListView lvData, int qty){
        CircleData data = getItem(position);
        int visibleFirstPosition = lvData.getFirstVisiblePosition();
        int visibleLastPosition = lvData.getLastVisiblePosition();
        View view;
        if(position >= visibleFirstPosition && position <= visibleLastPosition) {
            // ListView children are indexed from the first visible row: with first visible 5,
            // position 7 is child 2.
            view=lvData.getChildAt(position - visibleFirstPosition);
        }else {
            // A row off screen has no view; it shows the new count when it is bound again.
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // The button group visibility is set again here, the same way getView sets it for the
        // type.
        if (data.getType() != null) {
            if (data.getType().equals("A")) {
                holder.tvBcNum.setText(String.valueOf(qty));
                holder.tvZfNum.setText(String.valueOf(data.getForwardQty()));
                holder.ll_button_a.setVisibility(View.VISIBLE);
                holder.ll_button_b.setVisibility(View.GONE);
                holder.ll_button_c.setVisibility(View.GONE);
            } else {
                if (data.getType().equals("B")) {
                    holder.tvBcBNum.setText(String.valueOf(qty));
                    holder.tvZfBNum.setText(String.valueOf(data.getForwardQty()));
                    holder.ll_button_a.setVisibility(View.GONE);
                    holder.ll_button_b.setVisibility(View.VISIBLE);
                    holder.ll_button_c.setVisibility(View.GONE);
                } else {
                    if (data.getType().equals("C")) {
                        holder.tvZfCNum.setText(String.valueOf(qty));
                        holder.ll_button_a.setVisibility(View.GONE);
                        holder.ll_button_b.setVisibility(View.GONE);
                        holder.ll_button_c.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            holder.ll_button_a.setVisibility(View.GONE);
            holder.ll_button_b.setVisibility(View.GONE);
            holder.ll_button_c.setVisibility(View.GONE);
        }

    }

    /**
     * Refreshes only the forward count of one row in place; same child-index rule and off-screen
     * rule as upDataDownQty.
     */
    public void upDataForwardQty(int position, ListView lvData, int qty){
        CircleData data = getItem(position);
        int visibleFirstPosition = lvData.getFirstVisiblePosition();
        int visibleLastPosition = lvData.getLastVisiblePosition();
        View view;
        if(position >= visibleFirstPosition && position <= visibleLastPosition) {
            view=lvData.getChildAt(position - visibleFirstPosition);
        }else {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();


        if (data.getType() != null) {
            if (data.getType().equals("A")) {
                holder.tvBcNum.setText(String.valueOf(data.getDownQty()));
                holder.tvZfNum.setText(String.valueOf(qty));
                holder.ll_button_a.setVisibility(View.VISIBLE);
                holder.ll_button_b.setVisibility(View.GONE);
                holder.ll_button_c.setVisibility(View.GONE);
            } else {
                if (data.getType().equals("B")) {
                    holder.tvBcBNum.setText(String.valueOf(data.getDownQty()));
                    holder.tvZfBNum.setText(String.valueOf(qty));
                    holder.ll_button_a.setVisibility(View.GONE);
                    holder.ll_button_b.setVisibility(View.VISIBLE);
                    holder.ll_button_c.setVisibility(View.GONE);
                } else {
                    if (data.getType().equals("C")) {
                        holder.tvZfCNum.setText(String.valueOf(qty));
                        holder.ll_button_a.setVisibility(View.GONE);
                        holder.ll_button_b.setVisibility(View.GONE);
                        holder.ll_button_c.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            holder.ll_button_a.setVisibility(View.GONE);
            holder.ll_button_b.setVisibility(View.GONE);
            holder.ll_button_c.setVisibility(View.GONE);
        }

    }

    /**
     * Parses width and height as integers and computes a height scaled to newWidth inside a try
     * block; the method returns newHight.
     */
    private int getImageHeight(String width, String height, int newWidth) {
        int newHight = 100;
        try {
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);
            int scaledHeight = (int) ((float) h * ((float) newWidth / (float) w));
        } catch (Exception e) {

        }
        return newHight;

    }

    /**
     * Caches every view of one row so that a recycled row is bound without findViewById calls; the
     * same holder is read back in upDataDownQty and upDataForwardQty.
     */
    static class ViewHolder {

        public ImageView iv_image;
        public TextView tv_title;
        public TextView tv_createTime;
        public ImageView iv_more;
        public TextView tv_zf;
        public TextView tv_bc;
        public TextView tvBcNum;
        public TextView tvZfNum;
        public LinearLayout ll_button;
        public LinearLayout ll_image;
        public GridView gv_images;


        ///CircleA
        public LinearLayout ll_button_a;


        ///CircleB
        public LinearLayout ll_button_b;
        public TextView tv_bc_b;
        public TextView tv_zf_b;

        public TextView tvBcBNum;
        public TextView tvZfBNum;

        ///CircleC
        public LinearLayout ll_web;
        public TextView tv_title_web;
        public ImageView  iv_image_web;
        public TextView  tv_zf_c;
        public TextView tvZfCNum;

        /////STATUS
        public TextView tv_status;



        ///
        public LinearLayout ll_button_c;
        /**
         * Holds the video thumbnail; tapping it starts the full-screen player.
         */
        public FrameLayout ll_video;
        public ImageView iv_image_video;
        public LinearLayout ll_main;
        public TextView tv_name;
        public ImageView iv_head;

        public TextView tv_forwardQty;
        public LinearLayout ll_forward_qty;

    }



    /**
     * Starts one DownPicUtil download per image URL, all reporting to imageDownFinishListener.
     */
    private void saveImages(List<CircleImage> list){
        if(list.size()>0){
            for(int i=0;i<list.size();i++)
                DownPicUtil.downPic(list.get(i).getImageUrl(), imageDownFinishListener, "image");
        }
    }
    /**
     * Called with the saved file path; it asks for the path to be indexed and then shows a toast
     * with a success message followed by the path.
     */
    DownPicUtil.DownFinishListener imageDownFinishListener = new DownPicUtil.DownFinishListener() {

        @Override
        public void getDownPath(final String s) {

            // 下载完成后的提示
            refreshPicture(s);

            toast("图片保存成功！"+s);
        }
    };

    /**
     * KITKAT is API level 19.
     */
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void scanPhotos(String filePath, Context context) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(filePath));
            intent.setData(uri);
            context.sendBroadcast(intent);

    }

    /**
     * Scans one file over its own connection: connect in the constructor, scanFile once connected,
     * and disconnect when the scan completes, so each instance is used for a single file.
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

    private void refreshPicture(final String path) {

        if (hasKitkat()) {
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, new String[]{"image/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            scanPhotos(path, context);
                        }
                    });
            scanPhotos(path,context);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }

    }

    /**
     * Returns the text between the last '/' and the last '.', for example "/sdcard/pics/a.b.jpg"
     * gives "a.b"; a path with no '/' or no '.' gives null.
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
    /**
     * Refreshes the media store for each downloaded image path.
     */
    ImageLoaderUtil.ImageDownloadListener mImageDownloadListener = new ImageLoaderUtil.ImageDownloadListener() {

        // In getView, the single-image branch declares a local listener with this same name, which
        // shadows this field there.
        @Override
        public void onDownloaded(String imagePath, int width,int height) {
            System.out.println("----"+imagePath);
            refreshPicture(imagePath);

        }
    };

    /**
     * Short toast on the adapter's context; callers must be on the UI thread.
     */
    private void toast(final String msg){


        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the marked title and the held button bar; the bar is made invisible here, while the
     * row tap in getView removes it with GONE.
     */
    public void unSelectText(){
        if(t_title!=null)
            t_title.setSelected(false);
        if(curr_button!=null)
            curr_button.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets fake bold on the view's paint and sets the selected state to the same flag, so passing
     * false undoes both.
     */
    private void setBoldText(TextView v, boolean bold) {
        TextPaint tp = v.getPaint();
        tp.setFakeBoldText(bold);
        v.setSelected(bold);
    }

}
