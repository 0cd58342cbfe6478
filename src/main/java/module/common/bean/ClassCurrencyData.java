/*
 * Holds one entry of the class coin ranking: id, name, medal id, medal text, a count and a points
 * total. It has plain getters and setters, and nothing is computed or checked.
 */
package module.common.bean;

/**
 * One row of the class coin ranking.
 */
public class ClassCurrencyData {
	private String id;
	private String name;
	private String medalId;
	private String coinMedal;
	/**
	 * Both int fields default to 0 when the data does not set them.
	 */
	private int count;
	private int totalPoints;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMedalId() {
		return medalId;
	}

	public void setMedalId(String medalId) {
		this.medalId = medalId;
	}

	public String getCoinMedal() {
		return coinMedal;
	}

	public void setCoinMedal(String coinMedal) {
		this.coinMedal = coinMedal;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}
}
