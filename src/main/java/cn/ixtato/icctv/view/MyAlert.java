/*
 * A dialog that inflates the update_alert layout once during construction, then fills its title,
 * body, version line and two buttons through setters called afterwards.
 */
package cn.ixtato.icctv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;

/**
 * Alert built on the update_alert layout. Its buttons only appear once setPositiveButton or setNegativeButton
 * has been called.
 */
public class MyAlert extends Dialog {
    private Context context;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView versionNum;
    private Button posButton,negButton;


    /**
     * Every constructor ends with initAlert, so the view references exist before any setter can
     * run.
     */
    public MyAlert(Context context) {
        super(context);
        this.context=context;
        initAlert();

    }

    public MyAlert(Context context, int theme) {
        super(context, theme);
        this.context=context;
        initAlert();
    }

    public MyAlert(Context context, boolean cancelable,
                   DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
        initAlert();
    }

    private void initAlert() {
        View content=LayoutInflater.from(context).inflate(R.layout.update_alert, null);
        setContentView(content);

        titleTextView=(TextView) content.findViewById(R.id.alert_title);
        contentTextView=(TextView) content.findViewById(R.id.alert_content);
        versionNum=(TextView) content.findViewById(R.id.alert_version);
        posButton=(Button) content.findViewById(R.id.Positive_btn);
        negButton=(Button) content.findViewById(R.id.Negative_btn);

    }

    /**
     * Left-aligns the body text and shows the version line with num appended to its fixed prefix;
     * the cast requires the body's parent to be a LinearLayout.
     */
    public void setnum(String num){
        LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) contentTextView.getLayoutParams();
        params.gravity=Gravity.LEFT;
        contentTextView.setLayoutParams(params);
        versionNum.setVisibility(View.VISIBLE);
        versionNum.setText("检测到最新版本"+num);
    }
    /**
     * Sets only the title and body text; buttons and version line are left as they are.
     */
    public void settitle(String title,String content){
        titleTextView.setText(title);
        contentTextView.setText(content);
    }
    /**
     * Changes the background of the negative button only.
     */
    public void setbtnback(int resid){
        negButton.setBackgroundResource(resid);
    }
    /**
     * The listener is a plain View.OnClickListener, so the dialog stays open after a tap unless
     * the listener dismisses it.
     */
    public void setPositiveButton(String text,View.OnClickListener onPostClickListener){

        posButton.setVisibility(View.VISIBLE);
        posButton.setText(text);
        posButton.setOnClickListener(onPostClickListener);
    }
    public void setNegativeButton(String text,View.OnClickListener onNegClickListener){
        negButton.setVisibility(View.VISIBLE);
        negButton.setText(text);
        negButton.setOnClickListener(onNegClickListener);
    }
}
