/*
 * Holds one quiz question as received, along with the user's answer and a list of option beans for
 * display. getOptionList returns the live list, so callers fill and change it in place; the bean
 * never builds that list from options itself. The other fields are plain stored values.
 */
package module.audioreading;

import java.util.ArrayList;
import java.util.List;

/**
 * A reading quiz question. options holds the choices separated by "|"; optionList is filled
 * from them on first display. isCorrect is 0 for a right answer, 1 for a wrong one.
 */
public class TestBean {

	private int id;
	private int bookId;
	private int quizId;
	private String quizType;
	private int problemId;
	private String problem;
	private String studyAbility;
	private String questionFrom;
	private String options;
	private String correctAnswer;
	private int questionNumber;
	/**
	 * An unset isCorrect defaults to 0, which under the rule above means right, so set it
	 * explicitly after grading.
	 */
	private int isCorrect;
	private String userAnswer;
	/**
	 * The list is created with the bean and has no setter, so getOptionList never returns null;
	 * isEmpty shows whether it has been filled yet.
	 */
	private List<OptionBean> optionList = new ArrayList<OptionBean>();

	public void setId(int id) {
		this.id = id;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setQuizId(int quizId) {
		this.quizId = quizId;
	}

	public void setQuizType(String quizType) {
		this.quizType = quizType;
	}

	public void setProblemId(int problemId) {
		this.problemId = problemId;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public void setStudyAbility(String studyAbility) {
		this.studyAbility = studyAbility;
	}

	public void setQuestionFrom(String questionFrom) {
		this.questionFrom = questionFrom;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public int getIsCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(int isCorrect) {
		this.isCorrect = isCorrect;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public List<OptionBean> getOptionList() {
		return optionList;
	}
}
