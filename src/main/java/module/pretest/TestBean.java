/*
 * Carries one question record as plain fields: its number, type, text, up to four choice maps, a
 * separate string index, and two flags for whether the answer is right and whether it was
 * answered. Each getter and setter reads or writes one field with no checks, so callers decide
 * which questionType values and which map keys are used.
 */
package module.pretest;

import java.util.HashMap;

public class TestBean {
    private int questionNumber;//题号 1,2,3...
    private int questionType;//题型
    private String content;//题目内容
    /**
     * Setters store the caller's map reference and getters return that same reference, so changes
     * made on either side show in the bean; a choice left unset stays null.
     */
    private HashMap<String,Object> choice1;//选项信息
    private HashMap<String,Object> choice2;
    private HashMap<String,Object> choice3;
    private HashMap<String,Object> choice4;
    private boolean rightOrWrong=false;//是否是正确答案或错误答案  默认是错误答案
    private boolean doneOrNoDone=false;//是完成答题或未完成答题  默认未完成答题
    /**
     * index is a String kept apart from the int questionNumber, and nothing here keeps the two in
     * step.
     */
    private String index;//题目序号

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<String, Object> getChoice1() {
        return choice1;
    }

    public void setChoice1(HashMap<String, Object> choice1) {
        this.choice1 = choice1;
    }

    public HashMap<String, Object> getChoice2() {
        return choice2;
    }

    public void setChoice2(HashMap<String, Object> choice2) {
        this.choice2 = choice2;
    }

    public HashMap<String, Object> getChoice3() {
        return choice3;
    }

    public void setChoice3(HashMap<String, Object> choice3) {
        this.choice3 = choice3;
    }

    public HashMap<String, Object> getChoice4() {
        return choice4;
    }

    public void setChoice4(HashMap<String, Object> choice4) {
        this.choice4 = choice4;
    }

    public boolean isRightOrWrong() {
        return rightOrWrong;
    }

    public void setRightOrWrong(boolean rightOrWrong) {
        this.rightOrWrong = rightOrWrong;
    }

    public boolean isDoneOrNoDone() {
        return doneOrNoDone;
    }

    public void setDoneOrNoDone(boolean doneOrNoDone) {
        this.doneOrNoDone = doneOrNoDone;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
