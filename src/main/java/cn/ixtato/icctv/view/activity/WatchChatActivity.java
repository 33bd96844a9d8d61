/*
 * Shows one watch-and-chat topic page and is the entry point to its chat list. init binds the
 * views, reads topicId from the intent extras and asks the base class to fetch the topic info. On
 * success, setTopicInfo fills the title, time, introduction, image, ad and share info from
 * WatchChatEty. setCompere then fetches the host and guest id lists for the topic's itemid; it
 * must run after setTopicInfo because it reads mItemId set there. The chat button uses topicStatus
 * and those two lists to open WChatListActivity.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.DateUtil;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchChatActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = WatchChatActivity.class.getSimpleName();
    private TextView mTitle, mTime, mIntroduce;
    private String mTopicTitle;// 话题标题
    private String mItemId;// 第二个id
    private String mTopicId;// 话题id
    private ImageView mImg;
    private RelativeLayout btnChat;
    /**
     * Filled only by setCompere. They stay null if that request fails, returns a non-zero code or
     * returns empty arrays, and are passed on to the chat list as they are.
     */
    ArrayList<String> hosts, guests;
    /**
     * Null until setTopicInfo parses the topic; onClick and the ad click read it.
     */
    private WatchChatEty wcEty;
    /**
     * Only the sign matters: greater than 0 means the topic has ended, less than 0 means it has
     * not started, and 0 means it is running.
     */
    private int topicStatus;

    @Override
    protected void initDataOnStart(String url, String jsonString) {


    }

    /**
     * Runs with the response of the chatinfo_url request started in init. setTopicInfo comes first
     * because it sets mItemId, which setCompere puts in its request.
     */
    @Override
    protected void initDataOnSucess(String url, String result) {

        setTopicInfo(result);//话题

        setCompere();
    }

    @Override
    protected void initDataOnFailure() {

    }

    /**
     * Sends a GET to getguest_url with app and itemid. When the code is "0", it copies
     * data.compere into hosts and data.guest into guests. Any parse error is printed and leaves
     * both lists as they were.
     */
    private void setCompere() {
        finalHttp.get(
                Uris.setParams(
                        Uris.getUrlNotNull(this, "getguest_url"),
                        "app", ConstantUtil.APP, "itemid", mItemId),
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            JSONObject jo = new JSONObject(s);
                            if("0".equals(jo.getString("code"))){
                                JSONObject j = jo.getJSONObject("data");
                                JSONArray hostArray = j.getJSONArray("compere");
                                if(hostArray != null && hostArray.length() > 0){
                                    // Each successful response builds a new list, so a repeated
                                    // call replaces rather than appends.
                                    hosts = new ArrayList<String>();
                                    for(int i =0 ;i<hostArray.length();i++){
                                        hosts.add(hostArray.getString(i));
                                    }
                                }
                                JSONArray guestArray = j.getJSONArray("guest");
                                if(guestArray != null && guestArray.length() > 0){
                                    guests = new ArrayList<String>();
                                    for(int i =0 ;i<guestArray.length();i++){
                                        guests.add(guestArray.getString(i));
                                    }
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }

    /**
     * A non-zero code calls errorMsg and returns before any view is filled, and the activity stays
     * open. Otherwise the topic entity is read from the data object nested inside the response's
     * data object.
     */
    private void setTopicInfo(String result) {
        ArrayList<ADS> ads = new ArrayList<WatchChatActivity.ADS>();
        try {
            JSONObject jo = new JSONObject(result);
            if(jo.getInt("code") != 0) {
                errorMsg();
                return;
            }
            JSONObject joo = jo.getJSONObject("data");
            EXT ext = ParseUtil.parseDataToEntity(joo,"ext",EXT.class);
            // The ad list, item id, title and id are copied out of this entity. A failure here
            // leaves wcEty null, which the check below handles.
            wcEty = ParseUtil.parseDataToEntity(joo,"data",WatchChatEty.class);
            ads = wcEty.ads;
            mItemId = wcEty.itemid;
            mTopicTitle = wcEty.topictitle ;
            mTopicId = wcEty.id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null entity, from a parse failure or a missing data object, shows the error and closes
        // the activity.
        if(wcEty == null){

            errorMsg();
            finish();

        }else{

            mTitle.setText(wcEty.topictitle);
            topicStatus = wcEty.status;
            ImageView signView =(ImageView)findViewById(R.id.sign);
            String time;

            // For example, status 2 shows the end time followed by "结束" with the finished sign,
            // and status -1 shows the start time followed by "开始". Status 0 shows the end time
            // with the in-progress sign.
            if (topicStatus > 0) {
                time = formatDate(wcEty.end_time) + "结束";
                signView.setImageResource(R.drawable.sign_finish);
            } else if (topicStatus < 0) {
                time = formatDate(wcEty.start_time) + "开始";
                signView.setImageResource(R.drawable.sign_start);
            } else {
                time = formatDate(wcEty.end_time) + "结束";
                signView.setImageResource(R.drawable.sign_move);
            }
            mTime.setText( time);

            // A null content leaves the introduction empty. A 600-character content shows its
            // first 499 characters followed by "...".
            String introduceStr = "";
            if(wcEty.content!=null){
                if(wcEty.content.length()<=500){
                    introduceStr = wcEty.content ;
                }else{
                    introduceStr = wcEty.content.substring(0,499)+"...";
                }
            }
            mIntroduce.setText(introduceStr);

            ImgLoader.dislpayImg(wcEty.imgurl, mImg,new ImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    // The height is set to 9/16 of the screen width using integer math: with a
                    // width of 1080, 1080 / 16 = 67 and 67 * 9 = 603. A placeholder is shown until
                    // the image arrives.
                    view.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, (BaseData
                            .getScreenWidth()) / 16 * 9));
                    view.requestLayout();
                    view.invalidate();
                    ((ImageView) view).setImageResource(R.drawable.nothing);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // The same 16:9 height is applied again once the bitmap is set.
                    view.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, (BaseData
                            .getScreenWidth()) / 16 * 9));
                    view.requestLayout();
                    view.invalidate();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // Only the first ad is shown. The ad container is made visible only when it has a
            // detailUrl, although the click listener is attached either way.
            if (ads != null && ads.size() > 0) {
                final ADS a = ads.get(0);
                ((TextView) findViewById(R.id.ad_title))
                        .setText(a.title);
                ((TextView) findViewById(R.id.ad_content))
                        .setText(a.brief);
                ImgLoader.dislpayImg(a.img_url,
                        (ImageView) findViewById(R.id.ad_img));
                if (!TextUtils.isEmpty(a.detailUrl)) {
                    findViewById(R.id.ad).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.ad).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle b = new Bundle();
                                b.putString("url", a.detailUrl);
                                b.putString("title",
                                        a.title);

                                // Opens the ad's detail url with its title and records an ad-link
                                // event under the topic title.
                                LogicUtil.goToLastPage(WatchChatActivity.this, 2001, a.title, a.detailUrl);
                                EventTracker.track(WatchChatActivity.this,wcEty.topictitle,
                                        "广告链接","互动_边看边聊");

                            }
                        });
            }



            // The share content is the share words followed by the share_old_ends string and the
            // download page url.
            String dstr = activity.getString(R.string.share_old_ends) + Uris.getUrlNotNull(this, Uris.URIS_DOWNLOAD_PAGE);
            setShareInfo(new ShareInfo(1, getShareWords(), getShareWords() + dstr, "",
                    "", getShareLabel()));





        }

    }

    /**
     * The input is in seconds: it is multiplied by 1000 to get milliseconds before formatting as
     * year年month月day日 HH:mm.
     */
    private String formatDate(long mills) {
        return DateUtil.getSimpleStrTime(mills * 1000, new SimpleDateFormat(
                "yyyy年MM月dd日 HH:mm"));
    }

    /**
     * Before the topic loads, mTopicTitle is null and Java string concatenation produces the text
     * "null".
     */
    String getShareWords() {
        return "边看边聊：" + mTopicTitle;
    }

    @Override
    String getShareLabel() {
        return "互动_边看边聊";
    }

    /**
     * Binds the views, then starts the topic request with the topicId extra. mTopicId is later
     * replaced by the id returned in the topic data.
     */
    @Override
    protected void init() {


        mTitle = (TextView) findViewById(R.id.p_title);
        mTime = (TextView) findViewById(R.id.p_time);
        mIntroduce = (TextView) findViewById(R.id.p_introduce);
        btnChat = (RelativeLayout) findViewById(R.id.btn_chat);
        mTitle = (TextView) findViewById(R.id.p_title);
        mImg = (ImageView) findViewById(R.id.p_img);
        btnChat.setOnClickListener(this);
        // The activity must be started with extras that contain topicId, as goToWatchChatActivity
        // provides.
        mTopicId = getIntent().getExtras().getString ("topicId");
        initTitle(getResources().getString(R.string.watch_chat), Type.SHARE);
        initGetData(Uris.setParams(Uris.getUrlNotNull(this, "chatinfo_url"), "id", mTopicId));


    }

    /**
     * Puts the topic id under the same "topicId" key that init reads.
     */
    public static void goToWatchChatActivity(Context activity, String topicId) {

        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        LogicUtil.enter(activity, WatchChatActivity.class, bundle, false);

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_watch_chat;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_chat:
                // Only a running topic (status 0) opens the chat list. Before info loads, topicStatus
                // is also 0, so nothing opens until wcEty is set.
                if (wcEty == null) {
                    break;
                }
                if (topicStatus == 0) {
                    Bundle b = new Bundle();
                    b.putString("topicTitle", mTopicTitle);
                    b.putString("topicId", mTopicId);
                    b.putString("itemId", mItemId);
                    // These can still be null if the setCompere response has not arrived or
                    // carried no ids.
                    b.putStringArrayList("hostId", hosts);
                    b.putStringArrayList("guestId", guests);
                    LogicUtil
                            .enter(this, WChatListActivity.class, b, false);
                    if(wcEty!=null){
                        EventTracker.track(this, wcEty.topictitle, "进入",
                                "互动_边看边聊");
                    }


                } else if (topicStatus > 0) {

                    T.show(this, "活动已结束！");
                } else {
                    T.show(this, "活动未开始！");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Holds the parsed topic. start_time and end_time are in seconds (see formatDate), and status
     * follows the sign rule noted on topicStatus.
     */
    class WatchChatEty{
        private String id;
        private String sid;
        private String topictitle ;
        private String content ;
        private String score ;
        private String joinnum ;
        private String imgurl ;
        private long start_time ;
        private long end_time ;
        private String itemid ;
        private String dateline ;
        private String updatedateline ;
        private int status;
        private String program_type ;
        private String invisible ;
        private ArrayList<ADS> ads;
    }

    class EXT{
        private String id;
        private String share_link;
        private String share_content;
        private String share_pic;
        private String allow_share;
        private String allow_praise;
        private String praise_num;
        private String type;
    }

    /**
     * Only title, brief, img_url and detailUrl are read by this activity.
     */
    class ADS{
        private String id;
        private String title;
        private String brief;
        private String img_url;
        private String status;
        private String item_order;
        private String dateline;
        private String vid;
        private String detailUrl;
        private String program_type;
    }

}
