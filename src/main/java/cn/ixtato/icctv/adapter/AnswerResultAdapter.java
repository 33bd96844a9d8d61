/*
 * Lists AnswerResult rows, showing each question with a number starting at 1, whether it was
 * answered right, and the text of the correct option.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.AnswerResult;

import java.util.List;

/**
 * 答题结果：每道题、对错和正确答案。
 */
public class AnswerResultAdapter extends BaseAdapter {
	private Context context;
	private List<AnswerResult> results;

	public AnswerResultAdapter(Context context, List<AnswerResult> results) {
		this.context = context;
		this.results = results;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in; every field of a recycled row
		// is rewritten below, so no stale text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_result, null);
		}
		// The shown number is position + 1, so the row at position 0 reads "1. " followed by the
		// question.
		AnswerResult result = results.get(position);
		((TextView) convertView.findViewById(R.id.resultQuestion)).setText((position + 1) + ". " + result.getContent());
		TextView answer = (TextView) convertView.findViewById(R.id.resultAnswer);
		answer.setText((result.isRight() ? "答对了" : "答错了") + "，正确答案：" + result.getOptioncontent());
		// These are opaque ARGB colours, green for a right answer and red for a wrong one,
		// matching the text set above.
		answer.setTextColor(result.isRight() ? 0xff43a047 : 0xffe53935);
		return convertView;
	}
}
