/*
 * Holds one player's row in a contest ranking: identity, avatar, grade and class, and three
 * scores. It is plain storage with no checks on range or sign.
 */
package module.vocabulary;

/**
 * One row of a class contest ranking.
 */
public class WithChurchChartsBean {
    private int userId;
    private String nickName;
    private String avatar;
    private int gradeId;
    private int classId;
    private String className;
    /**
     * A double, stored as given; nothing limits it to a range.
     */
    private double correctRate;
    private int topComboNum;
    /**
     * Also a double, stored unchanged; this class does not say whether a higher or lower value
     * ranks better.
     */
    private double answerSpeed;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public double getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(double correctRate) {
        this.correctRate = correctRate;
    }

    public int getTopComboNum() {
        return topComboNum;
    }

    public void setTopComboNum(int topComboNum) {
        this.topComboNum = topComboNum;
    }

    public double getAnswerSpeed() {
        return answerSpeed;
    }

    public void setAnswerSpeed(double answerSpeed) {
        this.answerSpeed = answerSpeed;
    }
}
