package backpress;

/**
 * Implemented by fragments that want the first chance at the back key.
 */
public interface BackPressable {

	/** Returns true if the back press was handled; see {@link BackPressUtils}. */
	boolean onBackPressed();

}
