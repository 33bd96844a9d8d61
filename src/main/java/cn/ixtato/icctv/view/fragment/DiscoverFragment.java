/*
 * Builds the discover screen as clickable clause rows spread over four containers, then sends each
 * click to a destination activity and records a tracking event for it. onCreate must run before
 * onCreateView because it captures the context and preferences that every later step uses.
 * initClauseItem tags each row with an ITEM_ constant as its view id, and onClick switches on that
 * id, so the two must stay in step. The game row relies on initGameUrl having finished its
 * request. The TV circle row's sign is cleared on click and can be set again from outside through
 * refreshSignState.
 */
package cn.ixtato.icctv.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.ClauseItemView;
import cn.ixtato.icctv.view.activity.ChannelActivity;
import cn.ixtato.icctv.view.activity.InformationActivity;
import cn.ixtato.icctv.view.activity.InteractiveActivity;
import cn.ixtato.icctv.view.activity.ScannerActivity;
import cn.ixtato.icctv.view.activity.ShakeTVActivity;
import cn.ixtato.icctv.view.activity.WebviewActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面
 */
public class DiscoverFragment extends Fragment implements View.OnClickListener {
    /**
     * Preference keys in the "shared_pref_cntv" file. A click on the TV circle row copies the
     * stored update time into the consume time, so those two keys are read and written here.
     */
    public static final String TV_CIRCLE_UPDATE_TIME = "tv_circle_update_time";//最后更新时间
    public static final String TV_CIRCLE_CONSUME_TIME = "tv_circle_consume_time";//最后消费时间
    public static final String TV_CIRCLE_CHECK_TIME = "tv_circle_check_time";//上一次进入页面的时间


    private AppSharedPreferences asp;
    /**
     * These values become the rows' view ids and the cases in onClick, so each one must be
     * distinct.
     */
    private final int ITEM_TV_CIRCLE = 0;
    private final int ITEM_TV_SHAKE = 1;
    private final int ITEM_QR_CODE = 2;
    private final int ITEM_PROGRAM = 3;
    private final int ITEM_INFORMATION = 4;
    private final int ITEM_INTERACTIVE = 5;
    private final int ITEM_GAME = 6;

    Context mContext;
    /**
     * Stays null until the request in initGameUrl succeeds with error_code 0, and the game row
     * checks it before opening.
     */
    private String mGameUrl;

    /**
     * Kept so refreshSignState can change the sign without searching the layout; it is set only
     * when the TV circle row is built.
     */
    private ClauseItemView mTVCircleView;//保存电视圈item




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved here because onCreateView and the click handlers use it from this point on.
        mContext=getActivity();
        asp = new AppSharedPreferences(mContext);
    }

    /**
     * Fetches the game link asynchronously. The result reaches mGameUrl only when the response
     * parses and error_code is 0, so failures and parse errors leave the earlier value in place.
     */
    public void initGameUrl() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(Uris.getUrlNotNull(mContext, Uris.URIS_GAME_ADDR), new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jsonObject=null;
                try {
                    jsonObject = new JSONObject(t);
                    int error_code=jsonObject.getInt("error_code");
                    if(error_code==0){
                        // The link is read from data.body.link; if any level is missing, the
                        // JSONException is caught and mGameUrl keeps its earlier value.
                        mGameUrl = jsonObject.getJSONObject("data").
                                getJSONObject("body").getString("link");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the XML root are not resolved
        // against a container here.
        View view=inflater.inflate(R.layout.frame_linears,null);

        LinearLayout mLinear1 = (LinearLayout) view.findViewById(R.id.linear1);
        LinearLayout mLinear2 = (LinearLayout) view.findViewById(R.id.linear2);
        LinearLayout mLinear3 = (LinearLayout) view.findViewById(R.id.linear3);
        LinearLayout mLinear4 = (LinearLayout) view.findViewById(R.id.linear4);

        // Only the TV circle row starts with its sign visible; every other row passes INVISIBLE.
        addItem(mContext, mLinear1, initClauseItem(mContext,
                R.drawable.icon_tv_circle, "电视圈",
                View.VISIBLE, ITEM_TV_CIRCLE));
        // Rows that share a container get divider lines between them through addItem; for example,
        // the three rows in linear3 yield five children.
        addItem(mContext, mLinear2, initClauseItem(mContext,
                R.drawable.icon_tv_shake, "摇电视",
                View.INVISIBLE, ITEM_TV_SHAKE));
        addItem(mContext, mLinear2, initClauseItem(mContext,
                R.drawable.icon_sweep, "扫一扫",
                View.INVISIBLE, ITEM_QR_CODE));
        addItem(mContext, mLinear3, initClauseItem(mContext,
                R.drawable.icon_program_list, "节目单",
                View.INVISIBLE, ITEM_PROGRAM));
        addItem(mContext, mLinear3, initClauseItem(mContext,
                R.drawable.icon_news, "资讯",
                View.INVISIBLE, ITEM_INFORMATION));
        addItem(mContext, mLinear3, initClauseItem(mContext,
                R.drawable.icon_interactive, "互动",
                View.INVISIBLE, ITEM_INTERACTIVE));

        addItem(mContext, mLinear4, initClauseItem(mContext,
                R.drawable.icon_game, "游戏",
                View.INVISIBLE, ITEM_GAME));
        /**设置本层容器样式*/
        LinearLayout parent = new LinearLayout(getActivity());
        parent.setOrientation(LinearLayout.VERTICAL);

        return view;
    }

    /**
     * Returns silently on a null container or row, so a layout missing one of the linear ids
     * simply loses its rows.
     */
    private void addItem(Context c, ViewGroup parent, View item) {
        if (parent == null || item == null) {
            return;
        }
        // A one-pixel divider goes before every row except the first, so dividers appear only
        // between rows and never at the edges.
        if (parent.getChildCount() > 0) {
            View gapView = new View(c);
            gapView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            parent.addView(gapView, params);
        }
        parent.addView(item);
    }

    private View initClauseItem(Context c, int res, String text,
                                int isSignVisible, int idTag) {
        ClauseItemView clause = new ClauseItemView(c);
        clause.setData(res, text, isSignVisible);
        // The ITEM_ value doubles as the view id that onClick switches on.
        clause.setId(idTag);
        clause.setOnClickListener(this);
        if (idTag == ITEM_TV_CIRCLE) {
            mTVCircleView = clause;
        }
        return clause;
    }

    @Override
    public void onClick(View v) {
        // Ids that are not among the ITEM_ values fall through to default and do nothing.
        switch (v.getId()) {
            case ITEM_TV_CIRCLE:
                Bundle tvCircleBundle = new Bundle();
                tvCircleBundle
                        .putString("url", Uris.getUrlNotNull(mContext, Uris.URIS_PAGE_TV_CIRCLE_LIST));
                LogicUtil.enter(getActivity(), WebviewActivity.class,
                        tvCircleBundle, false);
                // Marks the latest update as seen by storing its time as the consume time; 0 is
                // stored when no update time has been saved.
                long lastUpdateMills = asp.getLongMessage(
                        "shared_pref_cntv", TV_CIRCLE_UPDATE_TIME, 0L);
                asp.saveLongMessage("shared_pref_cntv",
                        TV_CIRCLE_CONSUME_TIME, lastUpdateMills);
                // Hides the TV circle sign now that the update is recorded as consumed.
                refreshSignState(View.INVISIBLE);
                EventTracker.track(getActivity(), "电视圈", "按钮查看",
                        "发现");
                break;
            case ITEM_TV_SHAKE:
                LogicUtil.enter(getActivity(), ShakeTVActivity.class, null,
                        false);
                EventTracker.track(getActivity(), "摇电视", "按钮查看",
                        "发现");
                break;
            case ITEM_QR_CODE:
                LogicUtil.enter(getActivity(), ScannerActivity.class, null,
                        false);
                EventTracker.track(getActivity(), "进入二维码", "按钮查看",
                        "发现");
                break;
            case ITEM_PROGRAM:
                LogicUtil.enter(getActivity(), ChannelActivity.class, null,
                        false);
                EventTracker.track(getActivity(), "进入节目单", "按钮查看",
                        "发现");
                break;
            case ITEM_INFORMATION:
                LogicUtil.enter(getActivity(),
                        InformationActivity.class, null, false);
                EventTracker.track(getActivity(), "进入栏目页", "按钮查看",
                        "发现");
                break;
            case ITEM_INTERACTIVE:
                LogicUtil.enter(getActivity(), InteractiveActivity.class,
                        null, false);
                EventTracker.track(getActivity(), "进入互动页", "按钮查看",
                        "发现");
                break;
            case ITEM_GAME:
                // A null or empty link, for example before initGameUrl has succeeded, shows a
                // toast and returns before any activity is opened or any event is tracked.
                if (TextUtils.isEmpty(mGameUrl)) {
                    T.show(mContext, "链接出问题了，稍后再进入吧！");
                    return;
                }
                Bundle gameBundle = new Bundle();
                gameBundle.putString("url", mGameUrl);
                LogicUtil
                        .enter(getActivity(), WebviewActivity.class, gameBundle, false);
                EventTracker.track(getActivity(), "进入游戏页", "按钮查看",
                        "发现");
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until the TV circle row has been built, because mTVCircleView is null before
     * then.
     */
    public void refreshSignState(int viewVisibleState) {
        if (mTVCircleView != null) {
            mTVCircleView.setSignVisible(viewVisibleState);
        }
    }
}
