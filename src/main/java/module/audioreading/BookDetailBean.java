/*
 * Carries one book's detail record as a Parcelable. writeToParcel writes thirteen fields with ints
 * and strings mixed, and the Parcel constructor, reached through CREATOR, reads them back in the
 * same order. The two lists must change together, because a parcel holds only values in sequence.
 */
package module.audioreading;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The details of one book: its pages (imgNumber) and data. writeToParcel and the Parcel
 * constructor keep the same field order.
 */
public class BookDetailBean implements Parcelable {

	private int id;
	/**
	 * bookId is an int here but a String in BookBean, so moving a value between the two needs a
	 * conversion.
	 */
	private int bookId;
	private String bookName;
	private int imgNumber;
	private String lazLevel;
	private int levelId;
	private int topicId;
	private String content;
	private int isfree;
	private int wordCount;
	private String style;
	private String skill;
	private String downName;

	public BookDetailBean() {
		super();
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getImgNumber() {
		return imgNumber;
	}

	public void setImgNumber(int imgNumber) {
		this.imgNumber = imgNumber;
	}

	public void setLazLevel(String lazLevel) {
		this.lazLevel = lazLevel;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsfree(int isfree) {
		this.isfree = isfree;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public void setDownName(String downName) {
		this.downName = downName;
	}

	/**
	 * Reads in writeToParcel's order. Reading an int where a string was written, e.g. swapping the
	 * bookName and imgNumber reads, corrupts that field and every one after it.
	 */
	protected BookDetailBean(Parcel in) {
		id = in.readInt();
		bookId = in.readInt();
		bookName = in.readString();
		imgNumber = in.readInt();
		lazLevel = in.readString();
		levelId = in.readInt();
		topicId = in.readInt();
		content = in.readString();
		isfree = in.readInt();
		wordCount = in.readInt();
		style = in.readString();
		skill = in.readString();
		downName = in.readString();
	}

	/**
	 * The platform uses CREATOR to rebuild instances from a parcel and to size arrays of them.
	 */
	public static final Creator<BookDetailBean> CREATOR = new Creator<BookDetailBean>() {
		@Override
		public BookDetailBean createFromParcel(Parcel source) {
			return new BookDetailBean(source);
		}

		@Override
		public BookDetailBean[] newArray(int size) {
			return new BookDetailBean[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(bookId);
		dest.writeString(bookName);
		dest.writeInt(imgNumber);
		dest.writeString(lazLevel);
		dest.writeInt(levelId);
		dest.writeInt(topicId);
		dest.writeString(content);
		dest.writeInt(isfree);
		dest.writeInt(wordCount);
		dest.writeString(style);
		dest.writeString(skill);
		dest.writeString(downName);
	}

}
