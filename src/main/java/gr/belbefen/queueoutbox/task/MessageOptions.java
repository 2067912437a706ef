package gr.belbefen.queueoutbox.task;

/**
 * Handed to candidate(), so the repository knows when a timed-out row is no longer retried.
 */
public class MessageOptions {

	/**
	 * With the default 3, the example repository sends a row at most three times.
	 */
	private int maxRetries = 3;

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
}
