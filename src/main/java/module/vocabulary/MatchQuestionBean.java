/*
 * Holds one race question: ids and texts for the word, the question and its four answer options,
 * plus its term, unit, short name and race type. Every field is stored exactly as given, null
 * included, and nothing here checks that the answers differ or that answer is among the options.
 */
package module.vocabulary;

/**
 * A race question: the word, its right answer and three wrong answers.
 */
public class MatchQuestionBean {
    private int wordId;
    private String spell;
    private String meaning;
    /**
     * Kept separate from spell and meaning, so the question text can differ from both.
     */
    private String question;
    private String answer;
    private String answer1;
    private String answer2;
    private String answer3;
    /**
     * The term and unit are Strings here, while wordId is an int.
     */
    private String termId;
    private String unitno;
    private String shortname;
    /**
     * An int here, whereas WithChurchBean keeps its race type as the String raceTyp; this class
     * does not convert between them.
     */
    private int racetype;

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer1() {
        return answer1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getUnitno() {
        return unitno;
    }

    public void setUnitno(String unitno) {
        this.unitno = unitno;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public int getRacetype() {
        return racetype;
    }

    public void setRacetype(int racetype) {
        this.racetype = racetype;
    }
}
