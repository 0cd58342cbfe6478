/*
 * Carries a score and a rank for each of four modes (eng2ch, ch2eng, hear, spell) as eight plain
 * ints that default to 0 until set. It implements Parcelable, so the bean can travel between
 * Android components. writeToParcel sends all four scores and then all four ranks, and the Parcel
 * constructor reads them back in that same sequence. CREATOR connects the two for the framework.
 */
package module.vocabulary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ Description 记单词排行榜
 */
public class MatchWordsKingBean implements Parcelable {

    /**
     * The four scores are paired with the four rank fields below by their shared prefix.
     */
    private int eng2chScore;
    private int ch2engScore;
    private int hearScore;
    private int spellScore;

    /**
     * The ranks stay 0 unless a setter runs, so 0 can mean either never set or an actual value of
     * zero.
     */
    private int eng2chRank;
    private int ch2engRank;
    private int hearRank;
    private int spellRank;



    public MatchWordsKingBean() {
    }

    public int getEng2chScore() {
        return eng2chScore;
    }

    public void setEng2chScore(int eng2chScore) {
        this.eng2chScore = eng2chScore;
    }

    public int getCh2engScore() {
        return ch2engScore;
    }

    public void setCh2engScore(int ch2engScore) {
        this.ch2engScore = ch2engScore;
    }

    public int getHearScore() {
        return hearScore;
    }

    public void setHearScore(int hearScore) {
        this.hearScore = hearScore;
    }

    public int getSpellScore() {
        return spellScore;
    }

    public void setSpellScore(int spellScore) {
        this.spellScore = spellScore;
    }

    public int getEng2chRank() {
        return eng2chRank;
    }

    public void setEng2chRank(int eng2chRank) {
        this.eng2chRank = eng2chRank;
    }

    public int getCh2engRank() {
        return ch2engRank;
    }

    public void setCh2engRank(int ch2engRank) {
        this.ch2engRank = ch2engRank;
    }

    public int getHearRank() {
        return hearRank;
    }

    public void setHearRank(int hearRank) {
        this.hearRank = hearRank;
    }

    public int getSpellRank() {
        return spellRank;
    }

    public void setSpellRank(int spellRank) {
        this.spellRank = spellRank;
    }

    @Override
    public int describeContents() {
        // Returns 0 because every field is a primitive int and none is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is fixed as scores first and ranks second, each in eng2ch, ch2eng, hear, spell
        // order. Adding a field means inserting it at the same position here and in the Parcel
        // constructor.
        dest.writeInt(this.eng2chScore);
        dest.writeInt(this.ch2engScore);
        dest.writeInt(this.hearScore);
        dest.writeInt(this.spellScore);
        dest.writeInt(this.eng2chRank);
        dest.writeInt(this.ch2engRank);
        dest.writeInt(this.hearRank);
        dest.writeInt(this.spellRank);
    }

    /**
     * Mirrors writeToParcel read for read. Because all eight values are ints, a misordered read
     * would not fail; it would silently swap scores or ranks.
     */
    protected MatchWordsKingBean(Parcel in) {
        this.eng2chScore = in.readInt();
        this.ch2engScore = in.readInt();
        this.hearScore = in.readInt();
        this.spellScore = in.readInt();
        this.eng2chRank = in.readInt();
        this.ch2engRank = in.readInt();
        this.hearRank = in.readInt();
        this.spellRank = in.readInt();
    }

    /**
     * Android's Parcelable mechanism looks up this public static field by name to rebuild single
     * instances and arrays.
     */
    public static final Creator<MatchWordsKingBean> CREATOR = new Creator<MatchWordsKingBean>() {
        @Override
        public MatchWordsKingBean createFromParcel(Parcel source) {
            return new MatchWordsKingBean(source);
        }

        @Override
        public MatchWordsKingBean[] newArray(int size) {
            return new MatchWordsKingBean[size];
        }
    };
}
