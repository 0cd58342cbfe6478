/*
 * Holds one book's fields and passes them between components as a Parcelable. writeToParcel writes
 * ten fields in a fixed sequence, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence. Adding, removing or reordering a field means changing
 * both methods together, or every later field reads the wrong type or value.
 */
package module.audioreading;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book of a reading level. writeToParcel and the Parcel constructor keep the same field order.
 */
public class BookBean implements Parcelable {

	private String bookId;
	private String bookName;
	private String conttent;
	private String imgNumber;
	private int isFree;
	private String roleName;
	private String style;
	private String topic;
	private int wordCount;
	private boolean answer;

	public BookBean() {
		super();
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getConttent() {
		return conttent;
	}

	public void setConttent(String conttent) {
		this.conttent = conttent;
	}

	public void setImgNumber(String imgNumber) {
		this.imgNumber = imgNumber;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	public boolean isAnswer() {
		return answer;
	}

	public void setAnswer(boolean answer) {
		this.answer = answer;
	}

	/**
	 * Parcel values carry no names or tags, so this must read exactly as writeToParcel writes; one
	 * slip shifts every field after it.
	 */
	protected BookBean(Parcel in) {
		bookId = in.readString();
		bookName = in.readString();
		conttent = in.readString();
		imgNumber = in.readString();
		isFree = in.readInt();
		roleName = in.readString();
		style = in.readString();
		topic = in.readString();
		wordCount = in.readInt();
		answer = in.readByte() != 0;
	}

	/**
	 * The platform uses CREATOR to rebuild a BookBean from a parcel and to allocate typed arrays
	 * of them.
	 */
	public static final Creator<BookBean> CREATOR = new Creator<BookBean>() {
		@Override
		public BookBean createFromParcel(Parcel source) {
			return new BookBean(source);
		}

		@Override
		public BookBean[] newArray(int size) {
			return new BookBean[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookId);
		dest.writeString(bookName);
		dest.writeString(conttent);
		dest.writeString(imgNumber);
		dest.writeInt(isFree);
		dest.writeString(roleName);
		dest.writeString(style);
		dest.writeString(topic);
		dest.writeInt(wordCount);
		// answer goes out as one byte, 1 for true and 0 for false; the constructor treats any
		// non-zero byte as true.
		dest.writeByte((byte) (answer ? 1 : 0));
	}

}
