/*
 * A white panel holding a grid of four share items, one per share target, built once in init.
 * Share content and tracking events are later pushed to every item through setShareInfo and
 * setTrackInfo.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.TrackEventInfo;
import cn.ixtato.icctv.util.BaseData;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareBlank extends FrameLayout{
    private ShareItem[] items;
    private Context context;
    private GridLayout gridLayout;

    public ShareBlank(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ShareBlank(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareBlank(Context context) {
        super(context);
        init(context);
    }
    @SuppressLint("NewApi")
    private void init(Context context){
        this.context = context;
        LinearLayout content = (LinearLayout)
                LayoutInflater.from(context).inflate(R.layout.blank_share, null);

        // gridLayout has to be found before setContent, which adds the items to it.
        gridLayout=(GridLayout) content.findViewById(R.id.grid_layout);
        setContent();
        content.setBackgroundResource(R.drawable.shape_white_simple);
        addView(content);
    }

    @SuppressLint("NewApi")
    public void setContent(){
        // Calling setContent again adds four more items to the grid, and items then refers only to
        // the newest four.
        items = new ShareItem[]{
                new ShareItem(context, "新浪微博", R.drawable.umeng_socialize_sina_on, SHARE_MEDIA.SINA),
                new ShareItem(context, "腾讯微博", R.drawable.umeng_socialize_tx_on, SHARE_MEDIA.TENCENT),
                new ShareItem(context, "微信", R.drawable.umeng_socialize_wechat, SHARE_MEDIA.WEIXIN),
                new ShareItem(context, "朋友圈", R.drawable.umeng_socialize_wxcircle, SHARE_MEDIA.WEIXIN_CIRCLE)
        };

        this.setPadding(25,25,25,25);
        for (int i=0;i<items.length;i++){
            // Three items per row: index i goes to row i/3 and column i%3, so items 0 to 2 fill
            // row 0 and item 3 starts row 1.
            GridLayout.Spec rowSpec = GridLayout.spec(i/3);
            GridLayout.Spec colSpec = GridLayout.spec(i%3);
            GridLayout.LayoutParams ll=new GridLayout.LayoutParams(rowSpec,colSpec);
            // Each item is a third of the screen width less 120 px, e.g. 1080 px gives 320 px.
            ll.width=(BaseData.getScreenWidth()-120)/3;
            ll.setGravity(Gravity.FILL);
            gridLayout.addView(items[i], ll);
        }
    }

    /**
     * Each item also gets this view's current tag, so setTag must be called before this method for
     * the items to carry it.
     */
    public void setShareInfo(ShareInfo info){
        for (int i= 0; i <items.length; i++) {
            items[i].setShareInfo(info);
            items[i].setTag(getTag());
        }
    }
    /**
     * Passes the same tracking event to every item.
     */
    public void setTrackInfo(TrackEventInfo info){
        for (int i= 0; i <items.length; i++) {
            items[i].setTrackEvent(info);
        }
    }
}
