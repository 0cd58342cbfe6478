/*
 * Bundles a list of books, a level and an int index so they can be passed between Android
 * components as a Parcelable. writeToParcel writes bookList, levelBean and Index in that order,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same order. Changing
 * the order on one side without the other corrupts the data.
 */
package module.audioreading;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AudioReadingBean implements Parcelable {

	/**
	 * A bean made with the no-arg constructor returns an empty list until setBookList or
	 * unparcelling replaces it.
	 */
	private List<BookBean> bookList = new ArrayList<BookBean>();

	private LevelBean levelBean;

	private int Index;

	public AudioReadingBean() {
		super();
	}

	public List<BookBean> getBookList() {
		return bookList;
	}

	public void setBookList(List<BookBean> bookList) {
		this.bookList = bookList;
	}

	public LevelBean getLevelBean() {
		return levelBean;
	}

	public void setLevelBean(LevelBean levelBean) {
		this.levelBean = levelBean;
	}

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}

	protected AudioReadingBean(Parcel in) {

		bookList = in.createTypedArrayList(BookBean.CREATOR);
		levelBean = in.readParcelable(LevelBean.class.getClassLoader());
		Index = in.readInt();
	}

	public static final Creator<AudioReadingBean> CREATOR = new Creator<AudioReadingBean>() {
		@Override
		public AudioReadingBean createFromParcel(Parcel source) {
			return new AudioReadingBean(source);
		}

		@Override
		public AudioReadingBean[] newArray(int size) {
			return new AudioReadingBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeTypedList(bookList);
		dest.writeParcelable(levelBean, flags);
		dest.writeInt(Index);
	}

}
