/*
 * Holds one class contest: ids, name, counts, the word list, timing and the again flag. Every
 * field is plain storage set through its setter, with no checks.
 */
package module.vocabulary;

/**
 * A class contest (race). again is set when an answer saved on the device still has to be sent.
 */
public class WithChurchBean {
    private int raceId;
    private String raceName;
    private int raceNum;
    private int remainingNum;
    /**
     * All word ids are kept in one String; this class does not split them.
     */
    private String wordIds;
    private String raceTyp;
    /**
     * startTime and endTime are longs, stored unchanged with no check on their order.
     */
    private long startTime;
    private long endTime;
    private int type;
    /**
     * False by default; only setAgain changes it.
     */
    private boolean again;

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public String getRaceName() {
        return raceName;
    }

    public void setRaceName(String raceName) {
        this.raceName = raceName;
    }

    public void setRaceNum(int raceNum) {
        this.raceNum = raceNum;
    }

    public int getRemainingNum() {
        return remainingNum;
    }

    public void setRemainingNum(int remainingNum) {
        this.remainingNum = remainingNum;
    }

    public String getWordIds() {
        return wordIds;
    }

    public void setWordIds(String wordIds) {
        this.wordIds = wordIds;
    }

    public String getRaceTyp() {
        return raceTyp;
    }

    public void setRaceTyp(String raceTyp) {
        this.raceTyp = raceTyp;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAgain() {
        return again;
    }

    public void setAgain(boolean again) {
        this.again = again;
    }
}
