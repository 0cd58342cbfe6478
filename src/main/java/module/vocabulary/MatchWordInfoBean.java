/*
 * Holds one word's record (id, count, flag, spelling, meaning, unit number and term id) so Android
 * can pass it between components as a Parcel. writeToParcel flattens the fields, and CREATOR
 * rebuilds an instance through the protected Parcel constructor. Both must handle the same fields
 * in the same order.
 */
package module.vocabulary;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchWordInfoBean implements Parcelable {
    private String word_id;//单词id
    private int right_count;//记忆次数

    private int flg;
    private String spell;
    private String wrodmean;
    private int Unitno;//单元编号
    private int termId;


    public MatchWordInfoBean() {
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public int getRight_count() {
        return right_count;
    }

    public void setRight_count(int right_count) {
        this.right_count = right_count;
    }

    public int getFlg() {
        return flg;
    }

    public void setFlg(int flg) {
        this.flg = flg;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getWrodmean() {
        return wrodmean;
    }

    public void setWrodmean(String wrodmean) {
        this.wrodmean = wrodmean;
    }

    public int getUnitno() {
        return Unitno;
    }

    public void setUnitno(int unitno) {
        Unitno = unitno;
    }

    public int getTermId() {
        return termId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, so no special contents flag
        // is needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id first, then the four ints, then the spelling and meaning. This is not the
        // declaration order, so the Parcel constructor must follow this exact sequence or values
        // shift into the wrong fields. Null strings are written as null and read back as null.
        dest.writeString(this.word_id);
        dest.writeInt(this.right_count);
        dest.writeInt(this.flg);
        dest.writeInt(this.Unitno);
        dest.writeInt(this.termId);
        dest.writeString(this.spell);
        dest.writeString(this.wrodmean);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. It is reached through CREATOR
     * rather than called directly.
     */
    protected MatchWordInfoBean(Parcel in) {
        this.word_id = in.readString();
        this.right_count = in.readInt();
        this.flg = in.readInt();
        this.Unitno = in.readInt();
        this.termId = in.readInt();
        this.spell = in.readString();
        this.wrodmean = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this public static field by name to unmarshal
     * instances and arrays.
     */
    public static final Creator<MatchWordInfoBean> CREATOR = new Creator<MatchWordInfoBean>() {
        @Override
        public MatchWordInfoBean createFromParcel(Parcel source) {
            return new MatchWordInfoBean(source);
        }

        @Override
        public MatchWordInfoBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the caller fills it.
            return new MatchWordInfoBean[size];
        }
    };
}
