/*
 * Holds the values of one ranking row: a name, a header, a score, a school, a class and a grade.
 * It is a plain getter and setter holder with no validation or derived values.
 */
package module.vocabulary;

/**
 * One row of the league match charts (week, school, league).
 */
public class MatchChartsBean {
    private String name;
    private String header;
    /**
     * An int, so the score is 0 until set.
     */
    private int score;
    private String schoolName;
    private String classname;
    private int gradeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }
}
