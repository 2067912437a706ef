/*
 * Unchecked failure for sending an outbox message, so callers need not declare it; the
 * constructors mirror RuntimeException's.
 */
package gr.belbefen.queueoutbox.integration;

public class IntegrationEventPublishException extends RuntimeException {

	public IntegrationEventPublishException(String message) {
		super(message);
	}

	public IntegrationEventPublishException(String message, Throwable cause) {
		super(message, cause);
	}

	public IntegrationEventPublishException(Throwable cause) {
		super(cause);
	}
}
