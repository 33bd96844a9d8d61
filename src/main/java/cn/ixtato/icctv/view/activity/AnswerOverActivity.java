/*
 * Sends the user's quiz answers to the server and shows the marked results. init reads the Answers
 * extra and posts uid plus one "answers[questionID]" parameter per recorded answer with
 * initPostData. initDataOnSucess reads a JSON reply and fills the right, wrong and points texts.
 * When code is 0, it turns each entry of the data object into an AnswerResult for the list.
 */
package cn.ixtato.icctv.view.activity;

import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.AnswerResultAdapter;
import cn.ixtato.icctv.entity.AnswerResult;
import cn.ixtato.icctv.entity.Answers;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AnswerOverActivity extends BaseActivity {

	ListView resultlist;
	AnswerResultAdapter adapter;
	List<AnswerResult> results;
	int num = 0;
	Answers answers;

	int right;
	int wrong;
	int totalnum;

	TextView righttext;
	TextView wrongtext;

	TextView scoretext;

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {

		try {
			JSONObject jsonobject = new JSONObject(result);
			// rightnum and wrongnum are read before code is checked. A reply missing either one
			// throws into the catch, and nothing further is shown.
			right = jsonobject.getInt("rightnum");
			wrong = jsonobject.getInt("wrongnum");

			righttext.setText("正确：" + right + "个");
			wrongtext.setText("错误：" + wrong + "个");
			int score = 0;
			// Points are the quiz's per-question score times the number right: a score of 5 with 3
			// right gives 15.
			score = answers.getInfo().getScore() * right;
			
				scoretext.setText("获得积分：" + score + "分");
			
			int code = jsonobject.getInt("code");

			if (code == 0) {
				JSONObject object = jsonobject.getJSONObject("data");

				Iterator<String> iterator = object.keys();
				while (iterator.hasNext()) {
					AnswerResult answerresult = new AnswerResult(answers);
					String key = iterator.next();
					answerresult.setQuestionID(key);
					AnswerResult.Result mresult = answerresult.new Result();
					mresult = ParseUtil.parseDataToEntity(object.getJSONObject(key), AnswerResult.Result.class);
					answerresult.setResult(mresult);
					answerresult.fillContent();

					// Each new result is compared only with the last entry. Keys 3, 1, 2 give [3],
					// then [1, 3], then 2 goes before 3 to give [1, 2, 3]. A key that is not an
					// integer throws, and the catch ends the loop.
					if (results.size() > 0) {
						int size = results.size();
						if (Integer.valueOf(answerresult.getQuestionID()) < Integer.valueOf(results.get(size - 1).getQuestionID())) {
							results.add(size - 1, answerresult);
						} else {
							results.add(answerresult);
						}
					} else {
						results.add(answerresult);
					}
				}
				adapter = new AnswerResultAdapter(AnswerOverActivity.this, results);
				resultlist.setAdapter(adapter);
				saveInteractive();
			} else {
				toast(jsonobject.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText(R.string.title_activity_answer);
		answers = (Answers) getIntent().getExtras().getSerializable("answers");

		righttext = (TextView) findViewById(R.id.righttext);
		wrongtext = (TextView) findViewById(R.id.wrongtext);
		resultlist = (ListView) findViewById(R.id.resultlist);
		scoretext = (TextView) findViewById(R.id.jifen);

		results = new ArrayList<AnswerResult>();
		num = answers.getQuestions().size();

		AjaxParams param = new AjaxParams();
		param.put("uid", userID);
		List<Answers.Answer> answerlist = answers.getMyAnswers();
		for (int i = 0; i < answerlist.size(); i++) {
			String questionID = answerlist.get(i).getQuestionID();
			String answerID = answerlist.get(i).getAnswerID();
			// For question 4 answered with option 12 this adds answers[4]=12, following the order
			// in which the answers were recorded.
			param.put("answers[" + questionID + "]", answerID);
		}
		initPostData(Uris.URIS_DT_SUBMIT, param);

	}

	private static final String TAG = "AnswerQuestionActivity";

	@Override
	protected int getContentView() {
		return R.layout.answer_result;
	}
}
