/*
 * Walks the quiz across AnswerStartActivity, AnswerActivity and AnswerOverActivity. Each next
 * screen is built by hand from the intent the previous one started. The open helper reaches the
 * question screen for a quiz id. The tests then answer every question, give one quiz up via back,
 * and open an id the server refuses. Users.login sets the player first where a login is needed.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J37: the quiz's intro, three questions one a page, the server's grade; a quiz given up stays given up. */
@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

	/**
	 * Waits until the intro's participant count has text before pressing start, then builds the
	 * question screen from the intent recorded on the application.
	 */
	private static AnswerActivity open(String quiz) throws Exception {
		Intent intent = new Intent(MyApplication.app, AnswerStartActivity.class).putExtra("itemID", quiz);
		AnswerStartActivity start = Robolectric.buildActivity(AnswerStartActivity.class, intent).setup().get();
		TextView joined = (TextView) start.findViewById(R.id.answercount);
		Settle.until(() -> joined.getText().length() > 0);
		start.findViewById(R.id.answer_start).performClick();
		Intent next = shadowOf(MyApplication.app).getNextStartedActivity();
		return Robolectric.buildActivity(AnswerActivity.class, next).setup().get();
	}

	@Test
	public void answersThreeQuestionsAndShowsTheGrade() throws Exception {
		Users.login("quizzer", "答题人");
		AnswerActivity answer = open("1");
		// Submitting before any option is picked is refused with a toast.
		answer.findViewById(R.id.vote_submit).performClick();
		assertEquals("请选择选项！", ShadowToast.getTextOfLatestToast());
		ListView options = (ListView) answer.findViewById(R.id.options);
		// One pick and one submit per question. These three picks lead to the 2 right and 1 wrong
		// grade asserted below, so changing them changes the expected numbers.
		for (int pick : new int[] {1, 0, 0}) {
			shadowOf(options).performItemClick(pick);
			answer.findViewById(R.id.vote_submit).performClick();
		}
		assertTrue(answer.isFinishing());

		Intent next = shadowOf(MyApplication.app).getNextStartedActivity();
		AnswerOverActivity over = Robolectric.buildActivity(AnswerOverActivity.class, next).setup().get();
		TextView right = (TextView) over.findViewById(R.id.righttext);
		Settle.until(() -> right.getText().length() > 0);
		assertEquals("正确：2个", right.getText().toString());
		assertEquals("错误：1个", ((TextView) over.findViewById(R.id.wrongtext)).getText().toString());
		assertEquals("获得积分：10分", ((TextView) over.findViewById(R.id.jifen)).getText().toString());
		// The result list holds one row per answered question, 3 here.
		assertEquals(3, ((ListView) over.findViewById(R.id.resultlist)).getAdapter().getCount());
	}

	@Test
	public void backAsksAndAQuizGivenUpCannotBeStartedAgain() throws Exception {
		Users.login("quitter", "放弃者");
		AnswerActivity answer = open("2");
		// A full back press, down then up, must not close the screen by itself. It only raises a
		// dialog that has to be confirmed.
		answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(answer.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.until(answer::isFinishing);

		// The same quiz id is opened again after giving up. Start now answers with the given-up
		// toast instead of starting.
		Intent intent = new Intent(MyApplication.app, AnswerStartActivity.class).putExtra("itemID", "2");
		AnswerStartActivity start = Robolectric.buildActivity(AnswerStartActivity.class, intent).setup().get();
		TextView joined = (TextView) start.findViewById(R.id.answercount);
		Settle.until(() -> joined.getText().length() > 0);
		start.findViewById(R.id.answer_start).performClick();
		assertEquals("已放弃该答题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aQuizTheServerRefusesShowsItsMessage() throws Exception {
		// No login is made here. Id 99 is one the server refuses, and its message shows in an
		// alert dialog rather than a toast.
		Intent intent = new Intent(MyApplication.app, AnswerStartActivity.class).putExtra("itemID", "99");
		Robolectric.buildActivity(AnswerStartActivity.class, intent).setup();
		Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("答题不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
