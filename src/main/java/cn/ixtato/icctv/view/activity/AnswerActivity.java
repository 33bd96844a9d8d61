/*
 * Takes the user through a quiz passed in as a serialized Answers extra, one question per screen.
 * index is 1-based and selects entry index - 1 of the question list. initViewbyIndex redraws the
 * subject, optional image, options, progress and submit button, then installs a new
 * NextQuestionClick for that question. Each click records the chosen option as an Answer in
 * answerlist. It then advances, or on the last question stores the list in answers and hands it to
 * AnswerOverActivity. Backing out asks for confirmation and saves a UserNotAnswer record.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.AnswerlistAdapter;
import cn.ixtato.icctv.entity.Answers;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.UserNotAnswer;
import cn.ixtato.icctv.util.DensityUtil;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.Utility;
import cn.ixtato.icctv.util.WidgetController;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends BaseActivity {

	private static final String TAG = "AnswerActivity";
	private LinearLayout progress;
	private RelativeLayout textviewlayout;
	private List<TextView> textviews;
	private ScrollView voteScroll;
	private TextView textview;
	private SeekBar seekbar;
	private ListView options;
	private AnswerlistAdapter adapter;
	private TextView answertitle;
	private ImageView imageView;
	private Answers.Questions questions;
	private List<Answers.Answer> answerlist;
	private Button submit;

	/**
	 * Current question number, running from 1 to num.
	 */
	private int index = 0 + 1;
	/**
	 * Question count, set from the extra in init. It serves both as the last index and, minus one,
	 * as the progress divisor.
	 */
	private int num = 1;

	/**
	 * -1 means no option is chosen. It is reset after every recorded answer, so each question
	 * needs a fresh pick.
	 */
	private int selectnum = -1;// 被选中的项目
	
	private boolean isCreated;


	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {

	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void init() {

		setType(Type.USER);
		
		progress = (LinearLayout) findViewById(R.id.progress);
		answertitle = (TextView) findViewById(R.id.optionTitle);
		textviewlayout = (RelativeLayout) findViewById(R.id.textviewLayout);
		voteScroll = (ScrollView) findViewById(R.id.votesrcoll);
		textview = (TextView) findViewById(R.id.q1);
		imageView = (ImageView) findViewById(R.id.answeringimage);
		imageView.setVisibility(View.VISIBLE);
		options = (ListView) findViewById(R.id.options);
		seekbar = (SeekBar) findViewById(R.id.voteprogress);
		submit = (Button) findViewById(R.id.vote_submit);
		// The extra must be present, because every later step reads answers.
		answers = (Answers) getIntent().getExtras().getSerializable("answers");

		progress.setVisibility(View.VISIBLE);

		

		answerlist = new ArrayList<Answers.Answer>();

		num = answers.getQuestions().size();

		// With a single question the progress row is hidden, and initViewbyIndex skips the seekbar
		// step that divides by num - 1.
		if (num == 1) {
			progress.setVisibility(View.GONE);
		} else {
			textview.setVisibility(View.VISIBLE);
		}

		initViewbyIndex(index);

		setVisible();
		// Sends the title-bar back button through the same confirmation dialog as onBack.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBack();
			}
		});
	}

	/**
	 * Holds its own copy of the question number, so its increment does not change the activity's
	 * index field. Each question screen gets a new instance.
	 */
	class NextQuestionClick implements View.OnClickListener {
		int index;

		NextQuestionClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			if (selectnum < 0) {
				toast("请选择选项！");
				return;
			}

			// 记录答案
			Answers.Answer answer = answers.new Answer();
			// Pairs the current question's ID with the option at selectnum. The tapped list
			// position must therefore line up with questions.getOptions().
			answer.setQuestionID(questions.getQuestion().getQid());
			answer.setAnswerID(questions.getOptions().get(selectnum).getItemid());// 答案内容的ID

			answerlist.add(answer);

			// With num 3, clicks on questions 1 and 2 advance, and the click on question 3 submits
			// three recorded answers.
			if (index < num) {
				index++;
				selectnum = -1;
				initViewbyIndex(index);
			} else {
				// 提交答案，答题结束
				index = 1;
				// Records a submit event for this quiz subject, then passes answers, now holding
				// the collected list, to the results screen. This activity then finishes.
				MobileAppTracker.trackEvent(answers.getInfo().getSubject(), "提交",
						"互动_答题", 0, AnswerActivity.this);
				answers.setMyAnswers(answerlist);
				Intent intent = new Intent(AnswerActivity.this,
						AnswerOverActivity.class);
				intent.putExtra("answers", answers);
				startActivity(intent);
				AnswerActivity.this.finish();
			}
		}

	}

	private void initViewbyIndex(int index) {
		voteScroll.scrollTo(0, 0);// 滑动到顶部
		// Converts the 1-based question number into a list position.
		questions = answers.getQuestions().get(index - 1);

		String imgurl = questions.getQuestion().getImgurl();
		// Hidden first, so a question without imgurl does not keep the previous question's
		// picture.
		imageView.setVisibility(View.GONE);
		if (imgurl != null && !imgurl.equals("")) {
			imageView.setVisibility(View.VISIBLE);
			ImgLoader.dislpayImg(questions.getQuestion().getImgurl(), imageView,
					ImgLoader.defDisplayImageOption().build(), null);
		}
		title.setText(answers.getInfo().getSubject());
		answertitle.setText("问题" + index + ":\n" + questions.getQuestion().getSubject());

		// 显示选项
		adapter = new AnswerlistAdapter(AnswerActivity.this, questions.getOptions());
		options.setAdapter(adapter);

		if (num > 1) {
			// Integer share of the questions already passed. With num 5 and index 3, (2 * 100) / 4
			// = 50; the first question gives 0 and the last gives 100.
			int progress = ((index - 1) * 100) / (num - 1);
			seekbar.setProgress(progress);
			textview.setText("Q" + index + "/" + "Q" + num);
		}
		options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				LogUtil.i(TAG,"isclicked");
				// Only the last tapped row counts. The adapter is given its position, and
				// notifyDataSetChanged redraws the rows.
				adapter.setIndex(position);
				selectnum = position;
				adapter.notifyDataSetChanged();
			}
		});
		Utility.setListViewHeightBasedOnChildren(options);
		if (num == index) {
			submit.setText("完成并查看结果");
		} else {
			submit.setText("下一题");
		}
		// Replaces the previous listener, binding the button to this question's number.
		submit.setOnClickListener(new NextQuestionClick(index));
	}

	private void initTextView() {
		textviews = new ArrayList<TextView>();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 1; i < num + 1; i++) {

			TextView textView = new TextView(this);
			textView.setText("Q" + i);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setTextSize(DensityUtil.sp2px(this, 10));
			textviewlayout.addView(textView, params);
			textviews.add(textView);
		}
	}

	private void initProgress() {
		int length = seekbar.getWidth();

		if ((textviews == null) || (textviews.size() <= 0)) {
			return;
		}
		for (int i = 0; i < textviews.size(); i++) {
			TextView textview = textviews.get(i);
			float scale = i / ((float) (num - 1));

			int x;
			if (i == 0) {
				x = 0;
			} else if (i == textviews.size() - 1) {
				x = length - textview.getWidth();
			} else {
				x = (int) ((length * scale) - (textview.getWidth() / 2));
			}
			WidgetController.setLayoutX(textview, x);
		}

	}

	@Override
	protected void onBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AnswerActivity.this);
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText("您没有完成答题，退出后将不能继续答题，您是否放弃该答题互动？");

		builder.setView(tv);
		// 设置确定按钮的点击响应
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
						// Saves the user ID with this quiz's info ID through finalDb before
						// finishing, marking the quiz as given up by this user.
						UserNotAnswer useranswer=new UserNotAnswer();
						useranswer.setUserID(userID);
						useranswer.setAnswerID(answers.getInfo().getId());
						finalDb.save(useranswer);
						AnswerActivity.this.finish();
					}
				});
		// 取消按钮的点击响应
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				dialoginterface.dismiss();
			}
		});
		builder.show();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!isCreated)
		{
			isCreated = true;
		}
		
	}

	Answers answers;

	@Override
	protected int getContentView() {
		return R.layout.answer_question;
	}

}
