/*
 * Hosts a GuideFragment web page and drives the title bar, sharing and back navigation around it.
 * init adds the fragment. The first onResume, onResume for an outside intent with a new url, and
 * onNewIntent all read the url, title, type, share label and icon from the intent through
 * setBaseData, then load the url. When the fragment reports a finished page, the page's title,
 * share info and url replace the current ones and the title-bar type is recomputed; each url's
 * type is cached in titleType. Column pages (SKIP_LM_DETAIL) offer an add action that installs a
 * launcher shortcut pointing back to MainActivity with the same extras.
 */
package cn.ixtato.icctv.view.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.view.fragment.GuideFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

public class WebviewActivity extends BaseActivity implements GuideFragment.OnPageFinishedListener {

    GuideFragment gFragment;
    AppSharedPreferences asp;
    String url;
    /**
     * Extra set on intents built by sendShortcutToDesktop and checked in onResume.
     */
    public static final String FROM_OUT = "data_from_out";
    public static final String SHARE_LABEL = "hd_type";
    public static final String TYPE_DATA = "data_type";
    public static final String TYPE_ID = "data_id";
    public static final String TYPE_LM_ICON = "data_lm_icon";
    Handler mHandler;
    String details;
    private int type;
    public static final String ICCTV = "iCCTV";
    String title, iconUrl;
    /**
     * Titles that checkTitle replaces with the default title.
     */
    private String[] ILLEGAL_TITLE = {ICCTV, "央视新闻", "undefined", "找不到网页"};
    /**
     * Makes the first onResume always load, whatever the intent holds.
     */
    private boolean firstFlag = true;
    Intent newIntent;


    @Override
    protected void initDataOnStart(String url, String jsonString) {

    }

    @Override
    protected void initDataOnSucess(String url, String result) {

    }

    @Override
    protected void initDataOnFailure() {

    }
    /**
     * Read from the SHARE_LABEL extra; when empty, setShareInfo uses the label "其他".
     */
    String shareCategory;

    @Override
    protected void init() {
        // titleType must exist before onResume calls setTitleType. The fragment is added here, but
        // its url is set and loaded later, in onResume.
        asp = new AppSharedPreferences(this);
        mHandler = new Handler();
        titleType = new HashMap<String, Type>();

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction ft = fManager.beginTransaction();
        gFragment = new GuideFragment();
        gFragment.setOnPageFinishedListener(this);
        ft.add(R.id.container, gFragment);
        ft.commitAllowingStateLoss();


        showcache();
        setVisible();


    }

    @Override
    protected void onBack() {
        // goBack returning false means the page has no history left, so the activity closes.
        if (!gFragment.goBack()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!gFragment.goBack()) {
                    finish();
                }
                // The back key is always consumed here, so the base class never handles it.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Because && binds tighter than ||, this reads as firstFlag || (from outside && a
        // different url). A repeat resume with the same url therefore does not reload.
        if (firstFlag || getIntent().getBooleanExtra(FROM_OUT, false) && !getIntent().getStringExtra("url").equals(url)) {

            setBaseData(getIntent());
            setTitleType();
            gFragment.setUrl(url);
            gFragment.refresh();
            firstFlag = false;
        }
    }

    /**
     * A null intent leaves every field unchanged. A missing TYPE_DATA extra reads as 0, which
     * takes the default case in setTitleType.
     */
    private void setBaseData(Intent intent) {
        if (intent != null) {
            Bundle b = intent.getExtras();
            url = b.getString("url");
            checkTitle(b.getString("title"));
            type = b.getInt(TYPE_DATA);
            shareCategory = b.getString(SHARE_LABEL);
            iconUrl = b.getString(TYPE_LM_ICON);
        }
    }

    /**
     * Maps each url to its title-bar type. Entries are never removed, so a url keeps its first
     * computed type.
     */
    HashMap<String, Type> titleType;

    /**
     * A cached type is reused. Otherwise the type comes from the page kind: column pages get ADD
     * and may show the guide, type 1001 gets SHARE for urls containing either of the two checked
     * qr hosts and USER for all others, and everything else gets SHARE.
     */
    protected void setTitleType() {
        Type tp = titleType.get(url);
        if (tp != null) {
            initTitle(title, tp);

        } else {


            switch (type) {

                case GuideFragment.SKIP_LM_DETAIL:
                    //栏目
                    tp = Type.ADD;
                    checkIsShowLmGuide();

                    break;

                case 1001:
                    if (url.contains("http://qr.ixtato.cn") || url.contains("http://common.qr.ixtato.cn")) {
                        tp = Type.SHARE;
                    } else {
                        tp = Type.USER;
                    }
                    break;

                default:
                    tp = Type.SHARE;
                    break;
            }

            initTitle(title, tp);
            titleType.put(url, tp);
        }
    }

    private void checkIsShowLmGuide() {

        // The guide shows until it is tapped once; the tap stores the flag in preferences, so it
        // never shows again. Its right padding is a tenth of the screen width, for example 72 px
        // on a 720 px screen.
        if (!asp.getBooleanMessage("shared_pref_cntv", "shared_pref_cntv", false)) {
            ImageView img = (ImageView) findViewById(R.id.img_lm_guide);
            img.setVisibility(View.VISIBLE);
            img.setPadding(0, 0, BaseData.getScreenWidth() / 10, 0);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    asp.saveBooleanMessage("shared_pref_cntv", "shared_pref_cntv", true);
                }
            });
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }

    /**
     * Only column pages create a shortcut; super.doAdd runs for every type.
     */
    @Override
    public void doAdd() {
        switch (type) {

            case GuideFragment.SKIP_LM_DETAIL:

                addShortcutToDesktop(iconUrl);
                break;

            default:
                break;
        }

        super.doAdd();
    }

    private void addShortcutToDesktop(String iconLink) {

        // Duplicates are detected by the current title. The icon loads asynchronously, and the
        // tracking event is sent when the load starts rather than when the shortcut is sent.
        if (hasInstallShortcut(title)) {
            T.show(this, "该栏目图标已存在！");
        } else {
            ImageLoader.getInstance().loadImage(iconLink, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view) {
                }

                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // If the column icon cannot load, the app's own icon is used.
                    sendShortcutToDesktop(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon));
                }

                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap bmp) {
                    sendShortcutToDesktop(bmp);
                }

                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            EventTracker.track(this, "点击快捷方式", "按钮点击",
                    "栏目_" + title);
        }

    }

    /**
     * 发送快捷方式到桌面
     */
    private void sendShortcutToDesktop(Bitmap bmp) {
        // Asks the launcher through a broadcast to install the shortcut. Its launch intent opens
        // MainActivity with this page's extras plus FROM_OUT set to true.
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", true);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);

        Intent intent = null;
        Bundle bd = getIntent().getExtras();
        bd.putBoolean(FROM_OUT, true);
        intent = new Intent(this, MainActivity.class).setAction(Intent.ACTION_MAIN)
                .addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(
                        bd);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        sendBroadcast(shortcut);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the following onResume see this intent. Because url already equals the
        // intent's url by then, onResume does not load the page a second time.
        setIntent(intent);
        newIntent = intent;
        setBaseData(newIntent);
        gFragment.setUrl(url);
        gFragment.refresh();
    }

    /**
     * Looks up the launcher favorites provider for a row whose title matches; SDK versions below 8
     * use the older authority. A null cursor or no rows returns false, and the cursor is closed in
     * both branches.
     */
    private boolean hasInstallShortcut(String iconName) {
        boolean hasInstall = false;
        String launcherUri;
        if (Build.VERSION.SDK_INT < 8) {
            launcherUri = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            launcherUri = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(Uri.parse(launcherUri), new String[]{"title"},
                "title=?", new String[]{iconName}, null);

        if (c != null && c.moveToFirst()) {
            hasInstall = true; // 判断数据库中是否包含你的快捷方式所对应的数据
            c.close();
        } else {
            if (c != null)
                c.close();

        }

        return hasInstall;
    }

    /**
     * An empty title, one starting with "qr.ixtato.cn", or one found in ILLEGAL_TITLE becomes the
     * default title.
     */
    private void checkTitle(String str) {
        if (TextUtils.isEmpty(str)) {
            str = "悦动";
        } else {
            for (String illegalTitle : ILLEGAL_TITLE) {
                // The list match trims the title first, so " 央视新闻 " also matches; the prefix check
                // uses the untrimmed string.
                if (str.startsWith("qr.ixtato.cn") || illegalTitle.equals(str.trim())) {
                    str = "悦动";
                }
            }
        }

        title = str;
    }

    @Override
    public void onPageFinished(WebView view, String t, String url,ShareInfo mShareInfo) {

        // The new page's title first: setShareInfo may share under it.
        checkTitle(t);
        setShareInfo(mShareInfo);

        // The url is updated before setTitleType so that the type is looked up and cached under
        // the new page's url.
        this.url = url;
        setTitleType();
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {

    }

    @Override
    public void setShareInfo(ShareInfo info) {
        // A page that shares with the words "iCCTV" shares under the current title instead, with
        // content built from the title, a space and the share url.
        if (ICCTV.equals(info.getShareWords())) {
            info.setShareWords(title);
            info.setShareContent(title + " " + info.getShareUrl());
        }

        // The "其他" label is set whenever shareCategory is empty, replacing the label the page
        // supplied.
        if(TextUtils.isEmpty(shareCategory)){
            info.setShareLabel("其他");
        }

        super.setShareInfo(info);
    }

    @Override
    void formShareInfo() {
        super.formShareInfo();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:

                case 11:

                    // With RESULT_OK, both request codes reload the current url.
                    gFragment.loadUrl(url);


                default:
                    break;
            }
        }
    }

}
