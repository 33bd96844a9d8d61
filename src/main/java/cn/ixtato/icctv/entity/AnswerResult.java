/*
 * Holds one answered question: its id, the player's answer and the right answer. After fillContent
 * it also holds the question text and the text of the right option, both looked up in the Answers
 * set passed to the constructor.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;
import java.util.List;

public class AnswerResult implements Serializable      {
	
	//题目的ID
	String questionID;		
	//题目的内容
    String content;			
    //选项的内容
    String optioncontent;	   		
    //答题的结果，包括我的答案和正确答案
    Result result;
    Answers answers;
   
     
	public AnswerResult(Answers answers) {
		super();
		this.answers = answers;
	}



	/**
	 * A non-static inner class, so each instance is bound to an enclosing AnswerResult.
	 */
	public class Result implements Serializable{
		String myAnswer;
		String rightAnswer;
		
		public  Result() {
			
		}

		public String getMyAnswer() {
			return myAnswer;
		} 
		
		public void setMyAnswer(String myAnswer) {
			this.myAnswer = myAnswer;
		}

		public String getRightAnswer() {
			return rightAnswer;
		}

		public void setRightAnswer(String rightAnswer) {
			this.rightAnswer = rightAnswer;
		}
		
	}
	
	
	public String getQuestionID() {
		return questionID;
	}



	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	
	
	/**
	 * Finds every question whose id equals questionID, then every option of that question whose
	 * item id equals the right answer. questionID and result must be set first. When several
	 * options match, the last one wins, and with no match the fields stay unchanged.
	 */
	public void fillContent()
	{
		if(answers!=null){
					
			for(int i=0;i<answers.getQuestions().size();i++)
			{
				Answers.Question question=answers.getQuestions().get(i).getQuestion();
				if(question.getQid().equals(questionID))
				{
					content=question.getSubject();
					List<Answers.Options> ops= answers.getQuestions().get(i).getOptions();
					for(int j=0;j<ops.size();j++)
					{
						Answers.Options option=ops.get(j);
						if(result.getRightAnswer().equals(option.getItemid()))
						{
							optioncontent=option.getContent();
						}
					}
				}
			}
		}
	}

    
	public String getContent() {
		return content;
	}

	public String getOptioncontent() {
		return optioncontent;
	}
     
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
	
	/**
	 * Compares the two answers as strings; returns false when no result is set.
	 */
	public boolean isRight(){
		if(result!=null&&result.getMyAnswer().equals(result.getRightAnswer())){
			return true;
		}else{
			return false;
		}
	}
     


}
