/*
 * Holds one quiz interaction as a whole: its Info, its questions each with their options, the
 * user's earlier answers, and whether the quiz has already been answered. Info, Question and
 * Options are static nested types. Questions and Answer are inner classes, so each of their
 * objects belongs to an enclosing Answers.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个答题互动：信息、题目、选项和用户的答案
 */
public class Answers implements Serializable {
	private Info info;
	private InteractiveExt ext;
	// 1 已经答过
	private int isAnswer;
	private List<Questions> questions;
	private String type;
	private String typeID;
	/**
	 * Each Answer pairs a question id with the id of the option chosen for it.
	 */
	private List<Answer> myAnswers;

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public InteractiveExt getExt() {
		return ext;
	}

	public void setExt(InteractiveExt ext) {
		this.ext = ext;
	}

	public int getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(int isAnswer) {
		this.isAnswer = isAnswer;
	}

	public List<Questions> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Questions> questions) {
		this.questions = questions;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public List<Answer> getMyAnswers() {
		return myAnswers;
	}

	public void setMyAnswers(List<Answer> myAnswers) {
		this.myAnswers = myAnswers;
	}

	public static class Info implements Serializable {
		private String id;
		private String subject;
		private String imgurl;
		private String content;
		private String joinnum;
		// 结束时间，秒
		private String endtime;
		// 每答对一题的积分
		private int score;

		public String getId() {
			return id;
		}

		public String getSubject() {
			return subject;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getContent() {
			return content;
		}

		public String getJoinnum() {
			return joinnum;
		}

		public String getEndtime() {
			return endtime;
		}

		public int getScore() {
			return score;
		}
	}

	/**
	 * This is a non-static inner class, so each object keeps a reference to its Answers and is
	 * serialized together with it.
	 */
	public class Questions implements Serializable {
		private Question question;
		private List<Options> options;

		public Question getQuestion() {
			return question;
		}

		public void setQuestion(Question question) {
			this.question = question;
		}

		public List<Options> getOptions() {
			return options;
		}

		public void setOptions(List<Options> options) {
			this.options = options;
		}
	}

	public static class Question implements Serializable {
		private String qid;
		private String subject;
		private String imgurl;

		public String getQid() {
			return qid;
		}

		public String getSubject() {
			return subject;
		}

		public String getImgurl() {
			return imgurl;
		}
	}

	/**
	 * itemid is what an Answer's answerID refers to, and content is the text shown by
	 * AnswerlistAdapter.
	 */
	public static class Options implements Serializable {
		private String itemid;
		private String content;

		public String getItemid() {
			return itemid;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * This is also an inner class, so building one outside Answers needs an existing Answers
	 * instance.
	 */
	public class Answer implements Serializable {
		private String questionID;
		private String answerID;

		public String getQuestionID() {
			return questionID;
		}

		public void setQuestionID(String questionID) {
			this.questionID = questionID;
		}

		public String getAnswerID() {
			return answerID;
		}

		public void setAnswerID(String answerID) {
			this.answerID = answerID;
		}
	}
}
