/*
 * A TextView that applies the typeface in JPApplication.TypeFacePingFang from each of its three
 * constructors, so the font is set whether the view is built in code or inflated from XML.
 */
package com.jp.n7.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jp.n7.application.JPApplication;

public class CustomTextView extends TextView {
    private Context mContext = null;
    Typeface texttypeface = null;

    public CustomTextView(Context context) {
        super(context);
        if(null == this.mContext){
            this.mContext = context;
        }

        // texttypeface is always null at this point, so each new view reads the application's
        // static typeface when it is built; a later change to that field does not reach existing
        // views.
        if (null == texttypeface) {
            texttypeface = JPApplication.TypeFacePingFang;
        }
        this.setTypeface(texttypeface);
    }


    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(null == this.mContext){
            this.mContext = context;
        }

        if (null == texttypeface) {
            texttypeface = JPApplication.TypeFacePingFang;
        }
        this.setTypeface(texttypeface);
    }

    public CustomTextView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        if(null == this.mContext){
            this.mContext = context;
        }

        if (null == texttypeface) {
            texttypeface = JPApplication.TypeFacePingFang;
        }
        this.setTypeface(texttypeface);
    }

}
