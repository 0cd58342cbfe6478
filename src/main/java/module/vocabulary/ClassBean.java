/*
 * Holds a class id and name and passes them between components as a Parcelable. The constructor
 * that reads a Parcel must take the fields in the same order writeToParcel writes them.
 */
package module.vocabulary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school class chosen on the grade and class screen.
 */
public class ClassBean implements Parcelable {
    private int classId;
    private String className;

    public ClassBean(int classId, String className) {
        this.classId = classId;
        this.className = className;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public int describeContents() {
        // The class carries no file descriptors, so it reports no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.classId);
        dest.writeString(this.className);
    }

    protected ClassBean(Parcel in) {
        // Read order matches the write order: int first, then string.
        this.classId = in.readInt();
        this.className = in.readString();
    }

    public static final Creator<ClassBean> CREATOR = new Creator<ClassBean>() {
        @Override
        public ClassBean createFromParcel(Parcel source) {
            return new ClassBean(source);
        }

        @Override
        public ClassBean[] newArray(int size) {
            return new ClassBean[size];
        }
    };
}
