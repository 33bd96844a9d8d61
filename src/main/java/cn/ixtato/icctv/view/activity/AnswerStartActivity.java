/*
 * Shows one quiz item before the user starts it and controls entry to AnswerActivity. onStart
 * posts the item id, plus the user id when set, to the detail endpoint. Replies handed to
 * initDataOnSucess are parsed by getAnswerInfo into the shared Answers object, which then feeds
 * the header views, the share and praise setup, and the give-up status. The start button checks
 * itemStatus, status and the parsed isAnswer flag to pick a message or to open AnswerActivity with
 * the whole Answers object.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Answers;
import cn.ixtato.icctv.entity.InteractiveExt;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.UserNotAnswer;
import cn.ixtato.icctv.util.DateUtil;
import cn.ixtato.icctv.util.DensityUtil;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AnswerStartActivity extends BaseActivity{

	private static final String TAG = "AnswerStartActivity";
	private Answers answers;
	private ImageView answerimg;
	private TextView content,joinnum,endtime;
	private AjaxParams params;
	private String itemID;
	/**
	 * itemStatus comes from the launching intent; status stays 0 unless isGiveUp finds a saved
	 * record for this quiz and sets it to 2.
	 */
	private int itemStatus,status;
	private Button startButton;
	private InteractiveExt ext;
	private Bitmap bitmap;

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		getAnswerInfo(result);
	}

	@Override
	protected void initDataOnFailure() {
	}
	
	/**
	 * Used as share text when the server leaves share_content empty; a subject "Q1" yields
	 * "答题：Q1", and the bare prefix is used before anything is parsed.
	 */
	String getShareWords() {
		String title = "";
		if (answers != null) {
			title = answers.getInfo().getSubject();
		}
		return "答题：" + title;
	}
	
	String getShareLabel() {
		return "互动_答题";
	}
	
	private void getAnswerInfo(String result){
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// A non-zero code shows the server's msg and hides the content view instead of
			// parsing; any exception during parsing is only printed.
			if(code ==0){
				initAnswers(object);
			}else {
				String msg = object.getString("msg");
				alertMsg(msg);
				mView.setVisibility(View.GONE);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}	
		if(answers.getInfo() != null){
			ImgLoader.dislpayImg(answers.getInfo().getImgurl(), answerimg);
			title.setText(answers.getInfo().getSubject());
			content.setText(answers.getInfo().getContent());
			joinnum.setText(answers.getInfo().getJoinnum()+"人参与");
			endtime.setText(DateUtil.getStrTime(answers.getInfo().getEndtime())+"结束");		
		}
		}
	/**
	 * The first locally stored UserNotAnswer row whose answer id equals the loaded info id sets
	 * status to 2 and ends the scan; it reads answers' info, so it must run after info is parsed.
	 */
	private void isGiveUp() {
		List<UserNotAnswer> useranswers = app.Db().findAll(UserNotAnswer.class);
		if(useranswers != null && useranswers.size() > 0){
			for(int i=0;i<useranswers.size();i++){
				if(useranswers.get(i).getAnswerID().equals(answers.getInfo().getId())){
					status = 2;
					return;
				}
			}
		}
	}
	
	/**
	 * Runs after data loads and can downgrade the SHARE type set in init to USER when ext is
	 * missing or sharing is off. The share link drops "&isfromapp=1" and is appended to the title
	 * to form the share text.
	 */
	private void initShare(InteractiveExt ext) {
		if (ext != null) {
			String title = ext.getShare_content();
			if (title.equals("")) {
				title = getShareWords();
			}
			if (ext.getAllow_praise() == 1) {
				initFootView(itemID, ext.getPraise_num(), ext.getType());
			}
			if (ext.getAllow_share() == 1) {
				setType(Type.SHARE);
				String url = ext.getShare_link().replace("&isfromapp=1", "");
				setShareInfo(new ShareInfo(1, title, title + url, ext.getShare_pic(), url, getShareLabel()));
			} else {
				setType(Type.USER);
			}
		} else {
			setType(Type.USER);
		}
	}

	/**
	 * Order matters: info and ext are stored first because initShare and isGiveUp read them. A
	 * missing isAnswer, questions or myAnswers key throws and ends the parse in getAnswerInfo's
	 * catch.
	 */
	private void initAnswers(JSONObject object) throws Exception{
		JSONObject jsonobject = object.getJSONObject("data");
		answers.setInfo(ParseUtil.parseDataToEntity(jsonobject, "info", Answers.Info.class));
		answers.setExt(ParseUtil.parseDataToEntity(jsonobject, "ext", InteractiveExt.class));
		ext = answers.getExt();
		initShare(ext);
		isGiveUp();
		
		answers.setIsAnswer(jsonobject.getInt("isAnswer"));
		JSONObject mobject = jsonobject.getJSONObject("questions");
		List<Answers.Questions> data = new ArrayList<Answers.Questions>();
		// JSON object key order is not guaranteed, so each question's options and then the
		// questions are sorted by their numeric ids.
		for (Iterator<String> iterator = mobject.keys(); iterator.hasNext();){
			Answers.Questions questions = answers.new Questions();
			String key = iterator.next();
			JSONObject qobject =mobject.getJSONObject(key);
			questions.setQuestion(ParseUtil.parseDataToEntity(qobject,"question", Answers.Question.class));
			List<Answers.Options> options = new ArrayList<Answers.Options>();
			for (Iterator<String> miterator = qobject.getJSONObject("options").keys(); miterator.hasNext();){
				String mkey = miterator.next();
				Answers.Options option = ParseUtil.parseDataToEntity(qobject.getJSONObject("options"),
						mkey, Answers.Options.class);
				options.add(option);
			}
			OptionComparator optionComparator = new OptionComparator();
			Collections.sort(options, optionComparator);
			questions.setOptions(options);
			data.add(questions);
		}
		QuestionComparator questionComparator = new QuestionComparator();
		Collections.sort(data, questionComparator);
		answers.setQuestions(data);
		answers.setType("answer");
		answers.setTypeID(itemID);
		// Each myAnswers key is a question id; its reply value becomes the stored answer id.
		JSONObject nobject = jsonobject.getJSONObject("myAnswers");
		List<Answers.Answer> myAnswer = new ArrayList<Answers.Answer>();
		for (Iterator<String> iterator = nobject.keys(); iterator.hasNext();){
			String key = iterator.next();
			Answers.Answer answer = answers.new Answer();
			answer.setQuestionID(key);
			answer.setAnswerID(nobject.getJSONObject(key).getString("reply"));
			myAnswer.add(answer);
		}
		answers.setMyAnswers(myAnswer);
	}

	/**
	 * Compares qid strings as integers, so "9" sorts before "10", unlike string order; a
	 * non-numeric id throws NumberFormatException, caught in getAnswerInfo. OptionComparator does
	 * the same for itemid.
	 */
	class QuestionComparator implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			int l = Integer.valueOf(((Answers.Questions)lhs).getQuestion().getQid());
			int r = Integer.valueOf(((Answers.Questions)rhs).getQuestion().getQid());
			return (l-r <0)?-1:((l-r>0)?1:0);
		}
	}
	
	class OptionComparator implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			int l = Integer.valueOf(((Answers.Options)lhs).getItemid());
			int r = Integer.valueOf(((Answers.Options)rhs).getItemid());
			return (l-r <0)?-1:((l-r>0)?1:0);
		}
	}
	
	@Override
	protected void init() {
		setType(Type.SHARE);
		title.setText(R.string.title_activity_answer);
		params = new AjaxParams();
		answers = new Answers();
		itemID = getIntent().getExtras().getString("itemID");
		itemStatus = getIntent().getExtras().getInt("status");
		startButton = (Button)findViewById(R.id.answer_start);
		answerimg = (ImageView)findViewById(R.id.answerimage);
		content =(TextView)findViewById(R.id.answerinfo);
		joinnum = (TextView)findViewById(R.id.answercount);
		endtime =(TextView)findViewById(R.id.answertime);	
		// Scales a 720×403 design size to this screen through DensityUtil.
		ViewGroup.LayoutParams lp = answerimg.getLayoutParams();
		lp.width = DensityUtil.px2pxWidth(this, 720);
		lp.height = DensityUtil.px2pxHeight(this, 403);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An ended flag from the intent (itemStatus 1) overrides everything. With status
				// 0, a user with a non-empty userID opens AnswerActivity only while isAnswer is 0;
				// isAnswer 1 gives an already-done toast.
				if(itemStatus == 1){
					toast("答题已结束");
				}else{
					if(status == -1){
						alertOneMsg("答题未开始");
					}else if(status == 0){
						if(userID.equals("")){
							alert("请登录参与答题");
						}else{
							if(answers.getIsAnswer() == 0){
								Intent intent = new Intent(AnswerStartActivity.this,AnswerActivity.class);
								intent.putExtra("answers", answers);
								turntoActivity(intent);									
							}else if(answers.getIsAnswer() == 1){
								toast("已完成该答题互动");
							}
						}
					}else if(status == 1){
						toast("答题已结束");
					}else if(status == 2){
						toast("已放弃该答题");
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from AnswerActivity refetches the details and
		// refreshes isAnswer; the same params object is reused.
		if(!userID.equals("")){
			params.put("uid", userID);
		}
		params.put("id", itemID);
		initPostData(Uris.URIS_DT_DETAILS, params);
	}

	@Override
	protected int getContentView() {
		return R.layout.interactivelist_answer;
	}
}
