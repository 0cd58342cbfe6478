/*
 * Holds a grade id, name and a selection flag, and passes them between components as a Parcelable.
 * All three fields are written and read back in one fixed order.
 */
package module.vocabulary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school grade. status marks the grade selected in the grade dialog.
 */
public class GradeBean implements Parcelable {
    private int gradeId;
    private String gradeName;
    /**
     * False after the public constructor; only setStatus or a parcel changes it.
     */
    private boolean status;

    public GradeBean(int gradeId, String gradeName) {
        this.gradeId = gradeId;
        this.gradeName = gradeName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gradeId);
        dest.writeString(this.gradeName);
        // A Parcel here has no direct boolean write, so the flag goes out as a byte: 1 for true, 0
        // for false.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    protected GradeBean(Parcel in) {
        this.gradeId = in.readInt();
        this.gradeName = in.readString();
        // Any byte other than 0 reads back as true.
        this.status = in.readByte() != 0;
    }

    public static final Creator<GradeBean> CREATOR = new Creator<GradeBean>() {
        @Override
        public GradeBean createFromParcel(Parcel source) {
            return new GradeBean(source);
        }

        @Override
        public GradeBean[] newArray(int size) {
            return new GradeBean[size];
        }
    };
}
