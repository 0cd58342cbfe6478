package module.user;

/**
 * A downloadable unit resource package. state and c_downloadedSize track a running download.
 */
public class DownloadBean {
	public String unitid, unitNo, termId, termName, versionId, versionName, version, path, size;
	public int state;
	public int c_downloadedSize;
}
