package rallario.dvend.glob;

/** Holds the keys to the filter responses */
public abstract class DResponse {
	/** Index for the login response */
	public static final int LOGIN = 11231;
	/** Index for the toggle response */
	public static final int TOGGLES = 11232;
	/** Index for the filter response */
	public static final int FILTERS = 11233;
	/** Index for the talent response */
	public static final int TALENTS = 11234;
	/** Index for the notification response */
	public static final int NOTIF = 11235;
	/** Index for the settings response */
	public static final int SETTINGS = 11237;
}
