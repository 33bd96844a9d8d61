/*
 * Inflates layout_search_bar into this LinearLayout and wires up its EditText and delete button. A
 * TextWatcher keeps the delete button visible only while there is text, and after every edit it
 * passes the trimmed words to onSearchListener. The delete click empties the box and passes the
 * old words to onClearListener. Either listener may be null.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ixtato.icctv.R;

/**
 * Search box from layout_search_bar: each change of the words goes to the OnSearchListener, the
 * delete button empties the box and tells the OnClearListener.
 */
public class SearchBar extends LinearLayout {

	public interface OnSearchListener {
		void onSearch(String keyWords);
	}

	public interface OnClearListener {
		void onClear(String keyWords);
	}

	private EditText mInput;
	private View mDelete;
	private OnSearchListener onSearchListener;
	private OnClearListener onClearListener;

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this as the root, so the layout's views become children of the bar.
		LayoutInflater.from(context).inflate(R.layout.layout_search_bar, this);
		mInput = (EditText) findViewById(R.id.search_input);
		mDelete = findViewById(R.id.delete);
		// Hidden until there is text; afterTextChanged keeps it in step.
		mDelete.setVisibility(View.GONE);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The words are read before the box is emptied, so onClear gets what was there.
				String keyWords = getKeyWords();
				// setText fires afterTextChanged at once, so onSearch("") runs before onClear.
				mInput.setText("");
				if (onClearListener != null) {
					onClearListener.onClear(keyWords);
				}
			}
		});
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shown for any text, even spaces only, though onSearch then gets "" because the
				// words are trimmed.
				mDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (onSearchListener != null) {
					onSearchListener.onSearch(getKeyWords());
				}
			}
		});
	}

	public EditText getEditText() {
		return mInput;
	}

	public String getKeyWords() {
		// Surrounding whitespace is trimmed: "  news " gives "news".
		return mInput.getText().toString().trim();
	}

	public void setOnSearchListener(OnSearchListener listener) {
		onSearchListener = listener;
	}

	public void setOnClearListener(OnClearListener listener) {
		onClearListener = listener;
	}
}
