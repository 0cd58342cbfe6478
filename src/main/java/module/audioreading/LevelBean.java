/*
 * Holds a reading level's id, level and grade strings and parcels them: writeToParcel writes the
 * three in order, and the Parcel constructor, used by CREATOR, reads them back in that order.
 */
package module.audioreading;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reading level. writeToParcel and the Parcel constructor keep the same field order.
 */
public class LevelBean implements Parcelable {

	private String id;
	private String level;
	private String grade;

	public LevelBean() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * The order must match writeToParcel: id, level, grade. Because the values are untagged,
	 * reordering one side silently swaps fields.
	 */
	protected LevelBean(Parcel in) {
		id = in.readString();
		level = in.readString();
		grade = in.readString();
	}

	public static final Creator<LevelBean> CREATOR = new Creator<LevelBean>() {
		@Override
		public LevelBean createFromParcel(Parcel source) {
			return new LevelBean(source);
		}

		@Override
		public LevelBean[] newArray(int size) {
			return new LevelBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(level);
		dest.writeString(grade);
	}

}
