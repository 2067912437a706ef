/*
 * Binds the relay's settings from the queue.task.publisher.rabbitmq properties. QueuePublisherTask
 * reads interval once, when it registers its poll, and reads confirmTimeout and message on every
 * candidate request.
 */
package gr.belbefen.queueoutbox.task.rabbitmq;

import gr.belbefen.queueoutbox.task.MessageOptions;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Same prefix as the auto-configuration's switch, so the task is set up where it is turned on.
 */
@ConfigurationProperties(prefix = "queue.task.publisher.rabbitmq")
public class QueuePublisherProperties {

	/**
	 * The gap between the end of one poll and the start of the next, because the poll is
	 * registered as a fixed-delay task.
	 */
	private Duration interval = Duration.ofSeconds(1);

	/**
	 * Subtracted from the current time to give the threshold before which a row still waiting for
	 * its confirm counts as timed out.
	 */
	private Duration confirmTimeout = Duration.ofSeconds(30);

	private MessageOptions message = new MessageOptions();

	public Duration getInterval() {
		return interval;
	}

	public void setInterval(Duration interval) {
		this.interval = interval;
	}

	public Duration getConfirmTimeout() {
		return confirmTimeout;
	}

	public void setConfirmTimeout(Duration confirmTimeout) {
		this.confirmTimeout = confirmTimeout;
	}

	public MessageOptions getMessage() {
		return message;
	}

	public void setMessage(MessageOptions message) {
		this.message = message;
	}
}
