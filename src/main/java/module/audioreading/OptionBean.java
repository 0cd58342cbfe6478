package module.audioreading;

/**
 * One answer option of a reading quiz question. rightAnswer marks the correct option; right
 * records whether the user's choice of it was right.
 */
public class OptionBean {

	private String option;
	private boolean rightAnswer;
	private boolean selected;
	private boolean right;

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public boolean isRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(boolean rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setRight(boolean right) {
		this.right = right;
	}
}
