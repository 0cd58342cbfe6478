package module.common.bean;

/**
 * One entry of the server address table: gkey names it, value and engineUrl are the addresses.
 */
public class ServerInformationData {
	private String gkey;
	private String name;
	private String value;
	private String engineUrl;

	public String getGkey() {
		return gkey;
	}

	public void setGkey(String gkey) {
		this.gkey = gkey;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEngineUrl() {
		return engineUrl;
	}

	public void setEngineUrl(String engineUrl) {
		this.engineUrl = engineUrl;
	}
}
