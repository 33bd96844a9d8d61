/*
 * Builds one level of a nested comment floor stack from the entities held by rootView's floor
 * group. Each FloorView picks its entity from floorNum, inflates the floor layout, then creates
 * the next deeper floor and inserts it at the top of its own out container, so construction
 * recurses until the current mode's depth limit. In collapsed mode the floorNum 1 slot becomes an
 * expand bar: its request replaces the group's entities, switches the group to open mode and asks
 * rootView to rebuild. Tapping a normal floor opens a popup for reply or agree, and agree posts to
 * the server and marks the entity praised.
 */
package cn.ixtato.icctv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.FloorEntity;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.DensityUtil;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.activity.BaseActivity;
import cn.ixtato.icctv.view.activity.WChatListActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorView extends FloorBaseView implements View.OnClickListener {
    /**
     * Owner of the floor group; its setContent is called to rebuild every floor after a successful
     * expand.
     */
    FloorContent rootView;
    Context ctx;
    /**
     * Depth of this floor, one more than the parent's; it selects the entity, the shown index and
     * whether another level is nested.
     */
    private int floorNum;
    static final int NUM_OPEN = 3;//展开模式下，额外显示的聊的义项。
    static final int NUM_CLOSE = 4;//折叠模式下，直接显示的聊的义项。
    /**
     * Mode captured from the floor group at construction and never refreshed here, so a mode
     * change takes effect only through a rebuild.
     */
    boolean isOpen;

    public FloorView(Context context,FloorContent rootView,int parentNum,OnFloorChosenListener chosenListener) {
        super(context);
        this.ctx= context;
        this.rootView=rootView;
        floorGroup=rootView.getFloorGroup();
        floorNum=parentNum+1;
        isOpen=floorGroup.isOpen();
        listener = chosenListener;
        // floorGroup and listener must be assigned before init, because init reads the group and
        // builds nested floors that receive listener; assigned later, the children would get null.
        init(context,floorGroup.getEntities());
        checkPraised();
    }

    private void init(Context context,ArrayList<FloorEntity> data){
        removeAllViews();
        if(isOpen){
            // Open mode counts back from the newest entity: with 10 entities, floorNum 0 takes
            // index 9 and floorNum 2 takes index 7.
            entity =data.get(data.size()-1-floorNum);
        }else{
            // Collapsed mode uses only the two newest and the two oldest entries: floorNum 0 and 1
            // take the last two, and floorNum 2 and 3 take entries 1 and 0.
            switch (floorNum) {
                case 0:
                    entity =data.get(data.size()-1);
                    break;
                case 1:
                    entity =data.get(data.size()-2);
                    break;
                case 2:
                    entity =data.get(1);
                    break;
                case 3:
                    entity =data.get(0);
                    break;
            }
        }
        final View root = LayoutInflater.from(context).inflate(R.layout.floor, null);
        // In collapsed mode floor 1 hides author and content and shows the expand bar instead; the
        // tags let start and fail find the bar's text and arrow again.
        if(!isOpen&&1==floorNum){
            root.findViewById(R.id.base_info).setVisibility(View.GONE);
            root.findViewById(R.id.content).setVisibility(View.GONE);
            root.findViewById(R.id.open_text).setTag("open_text");
            root.findViewById(R.id.arraw).setTag("open_arraw");
            root.findViewById(R.id.open).setVisibility(View.VISIBLE);
            root.findViewById(R.id.open).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the group is open the bar does nothing, so taps after a successful
                    // expand send no request.
                    if(!floorGroup.isOpen()){
                        new FinalHttp().get(
                                Uris.setParams(
                                        Uris.getUrlNotNull(ctx, Uris.URIS_GET_MSG_IN_FLOOR), "app",ConstantUtil.APP,
                                        "itemtype","0", "tid",
                                        floorGroup.getCurEntity().getTid()+"",
                                        "itemid",floorGroup.getItemId()),
                                new AjaxCallBack<String>() {
                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        fail();
                                    }
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        start();
                                    }
                                    @Override
                                    public void onSuccess(String t) {
                                        super.onSuccess(t);
                                        try {
                                            JSONObject o = new JSONObject(t);
                                            // A non-zero code shows the failure text and stops.
                                            if (!"0".equals(o.getString("code"))) {
                                                fail();
                                                return;
                                            }
                                            // Every entity of the floor is read from data.content
                                            // and replaces the group's list; setContent then
                                            // rebuilds the views in open mode.
                                            ArrayList<FloorEntity> es=ParseUtil.parseDataToCollection
                                                    (o.getJSONObject("data"), "content",FloorEntity.class);
                                            floorGroup.setOpenMode(true);
                                            floorGroup.setEntities(es);
                                            rootView.setContent();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            fail();
                                        }
                                    }
                                });
                        // The cast requires the context to be a WChatListActivity; any other
                        // context throws ClassCastException here.
                        EventTracker.track(context, ((WChatListActivity) context).mTopicTitle, "展开", "互动_边看边聊");

                    }
                }

                // Hides the arrow and shows the expanding text on a green background while the
                // request runs.
                void start(){
                    root.findViewWithTag("open_arraw").setVisibility(View.GONE);
                    ((TextView)root.findViewWithTag("open_text")).setText("正在展开...");
                    root.findViewById(R.id.open_text).setBackgroundColor(Color.GREEN);
                }

                // Brings the arrow back and shows the retry text so the bar can be tapped again;
                // the green background set by start stays.
                void fail(){
                    root.findViewWithTag("open_arraw").setVisibility(View.VISIBLE);
                    ((TextView)root.findViewWithTag("open_text")).setText("获取失败，点击重试");
                }
            });
        }else{
            setStatus();
            ((TextView)root.findViewById(R.id.name)).setText(entity.getAuthor());
            // A positive status, set by setStatus, shows the author name in red.
            if(status>0)((TextView)root.findViewById(R.id.name)).setTextColor(Color.RED);
            if(isOpen){
                ((TextView)root.findViewById(R.id.index)).setText((floorGroup.total()-1-floorNum)+"");
            }else{
                // In collapsed mode floor 0 uses total()-1-floorNum like open mode, while deeper
                // floors count down from getDivide(): divide 3 and floorNum 2 give 1. In open mode
                // total 10 and floorNum 2 give 7.
                int index;
                if(floorNum==0){
                    index=floorGroup.total()-1-floorNum;
                }else{
                    index=floorGroup.getDivide()-floorNum;
                }
                ((TextView)root.findViewById(R.id.index)).setText(index+"");
            }
            ((TextView)root.findViewById(R.id.content)).setText(entity.getMessage());
            // Only normal floors open the popup; the expand bar has its own listener.
            root.findViewById(R.id.out).setOnClickListener(this);
        }
        // showPPW finds this view again by the same tag to position the popup, so contentTag() must
        // return the same value at both points.
        root.findViewById(R.id.content).setTag(contentTag());
        addView(root);
        addReplayed(context);
    }

    /**
     * Nests the next floor at index 0 of this floor's out container. In open mode a FloorView with
     * 5 dp margins is nested while floorNum is below NUM_OPEN and another entity remains, so 3
     * entities give floors 0, 1 and 2; at floorNum equal to NUM_OPEN a FloorLinearView is added
     * instead and the recursion stops. In collapsed mode floors are nested while floorNum+1 is
     * below NUM_CLOSE, giving floors 0 to 3.
     */
    private void addReplayed(Context context){
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT
        );
        int margin=DensityUtil.dip2px(getContext(), 5);
        if(isOpen){
            if((floorNum+1)<floorGroup.size()){
                if(floorNum<NUM_OPEN){
                    lp.setMargins(margin, margin, margin, margin);
                    // The child receives floorNum as its parent number, so its own floorNum is one
                    // higher.
                    FloorView fv=new FloorView(context,rootView,floorNum,listener);
                    ((LinearLayout)findViewById(R.id.out)).addView(fv,0,lp);
                }else if(floorNum==NUM_OPEN){
                    ((LinearLayout)
                            findViewById(R.id.out)).addView(
                            new FloorLinearView(context,rootView,floorNum,listener),0,lp);
                }
            }
        }else{
            if((floorNum+1)<NUM_CLOSE){
                lp.setMargins(margin, margin, margin, margin);
                FloorView fv=new FloorView(context,rootView,floorNum,listener);
                ((LinearLayout)findViewById(R.id.out)).addView(fv, 0, lp);
            }
        }

    }
    @Override
    public void onClick(View v) {
        // Serves both the floor's out area and the popup's reply and agree buttons, told apart by
        // view id.
        switch (v.getId()) {
            case R.id.out:
                showPPW(v);
            break;
            case R.id.replay:
                ppw.dismiss();
                // Reply and agree need a logged-in user; without one, login is requested with a
                // prompt instead.
                if(! BaseData.isLogin(context)){
                    ((BaseActivity) getContext()).loginForResult(ctx, "请先登录！");
                }else if (listener != null) {
                    listener.onFloorSelected(entity);
                }
                break;
            case R.id.agree:
                ppw.dismiss();
                if(! BaseData.isLogin(context)){
                    ((BaseActivity) getContext()).loginForResult(ctx,"登录后才能顶！");
                }else{
                    // isPraised stops a second agree request from the same floor view.
                    if (isPraised) {
                        cn.ixtato.icctv.util.T.show(context, "您已顶过该评论");
                    }else{
                        agree(v);
                    }
                }
                break;
        }
    }

    /**
     * Builds the reply/agree popup and places it above this floor's content, centred horizontally
     * on the screen.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPPW(View v){
        LinearLayout ll = (LinearLayout	) LayoutInflater.from(getContext()).inflate(R.layout.ppw_floor_view, null);
        ll.findViewById(R.id.replay).setOnClickListener(this);
        ll.findViewById(R.id.agree).setOnClickListener(this);
        ((TextView)ll.findViewById(R.id.agree_num)).setText(entity.getAgree() + "");
        ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown,
        // which the centring and the vertical placement both need.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ll.measure(w, h);
        int width = ll.getMeasuredWidth();
        int height = ll.getMeasuredHeight();
        // A floor already praised gets the highlighted agree icon in the popup.
        if(isPraised){
            setDisableDing(ll);
        }
        // Each floor view keeps only one popup; an open one is closed before ppw is replaced.
        if (ppw != null && ppw.isShowing()) {
            ppw.dismiss();
        }
        ppw = new PopupWindow(ll,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The background drawable lets the outside-touch setting dismiss the popup on older
        // platform versions.
        ppw.setBackgroundDrawable(new BitmapDrawable());
        ppw.setOutsideTouchable(true);
        ppw.setFocusable(true);
        ppw.setAnimationStyle(R.style.scale_bottom_style);
        int[] locationOut = new int[2];
        v.findViewWithTag(contentTag()).getLocationOnScreen(locationOut);
        // The top edge is the content's screen y minus the popup height plus 20, never above 350:
        // content at 600 with height 200 gives 420, while content at 400 gives 220 and is lowered
        // to 350.
        int locationH=locationOut[1] - height+20;
        if(locationH<350)locationH=350;
        ppw.showAtLocation(FloorView.this,Gravity.NO_GRAVITY, (BaseData.getScreenWidth() - width)/2,locationH);

    }

    /**
     * Prefixing floorNum keeps tags distinct when nested floors carry the same message, e.g. floor
     * 2 with "hi" gets "2hi".
     */
    private String contentTag(){
        return floorNum+entity.getMessage();
    }

    /**
     * Sends the agree request for this entity with the current user's id, nickname and encoded
     * data; the popup closes as soon as the request is queued.
     */
    private void agree(final View agree){
        AjaxParams ap = new AjaxParams();
        ap.put("app", ConstantUtil.APP);
        ap.put("itemid", floorGroup.getItemId());
        ap.put("itemtype", "0");
        ap.put("authorid", BaseData.getUserInfo(context).getUid());
        ap.put("author", BaseData.getUserInfo(ctx).getUsernick());
        ap.put("tid", entity.getTid() + "");
        ap.put("pid", entity.getPid() + "");
        ap.put("data",
                WChatListActivity.getBase64Data(BaseData.getUserInfo(context).getUid()));
        new FinalHttp().post(Uris.getUrlNotNull(ctx, Uris.URIS_CHAT_UP), ap,
                new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A network failure produces no message; the popup is already closed by
                        // then.
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // code stays null when the response is not JSON with a code, which falls
                        // through to the final empty branch.
                        String code = null;
                        try {
                            code = new JSONObject(t).getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ppw.dismiss();
                        // Code 0 adds one to the entity's count and records the agree through
                        // agreeToDb; 20009 means the server already holds an agree, so the same
                        // local marking is applied without changing the count.
                        if ("0".equals(code)) {
                            cn.ixtato.icctv.util.T.show(getContext(), "成功");
                            entity.setAgree(entity.getAgree() + 1);
                            agreeToDb();
                            setDisableDing(agree);
                        } else if ("20000".equals(code)) {
                            cn.ixtato.icctv.util.T.show(getContext(), "登录信息错误，请退出重新登录");
                        } else if ("20001".equals(code)) {
                        } else if ("20002".equals(code)) {
                        } else if ("20003".equals(code)) {
                        } else if ("20005".equals(code)) {
                        } else if ("20006".equals(code)) {
                        } else if ("20009".equals(code)) {
                            setDisableDing(agree);
                            cn.ixtato.icctv.util.T.show(getContext(), "您已顶过此评论！");
                            agreeToDb();
                        } else if ("20011".equals(code)) {
                        } else if ("30002".equals(code)) {

                        } else {

                        }
                        // Tracking runs for every successful HTTP response, whatever code it
                        // carries.
                        EventTracker.track(context,
                                ((WChatListActivity) context).mTopicTitle, "赞", "互动_边看边聊");
                    }
                });
        ppw.dismiss();
    }

    /**
     * Marks this floor as praised and highlights the agree_img found under the given view, which
     * is the popup's agree button or its root layout.
     */
    public void setDisableDing(View agree) {
        isPraised = true;
        ((ImageView)agree.findViewById(R.id.agree_img)).setImageResource(R.drawable.like_highlight2x);
    }
}
