/*
 * Holds a word's id, text, meaning and a check flag. It has only getters and setters and validates
 * nothing.
 */
package module.recover;

/**
 * A removed word that can be put back into the word list.
 */
public class RecoverBean {
	/**
	 * Stays 0 until set.
	 */
	private int word_id;
	private String word;
	private String wordmean;
	private boolean check;

	public int getWord_id() {
		return word_id;
	}

	public void setWord_id(int word_id) {
		this.word_id = word_id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWordmean() {
		return wordmean;
	}

	public void setWordmean(String wordmean) {
		this.wordmean = wordmean;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
