package module.common.bean;

import java.io.Serializable;

/**
 * A textbook, term or unit. flag is the download selection state of the cache screens.
 */
public class VersionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id, name, displayname, description, unitno, isFree, remarks;
	public int flag;
}
