/*
 * Holds one outbox row in memory, with the fields QueueOutbox asks for. ExampleOutboxRepository
 * sets these fields and changes the status under its lock.
 */
package gr.belbefen.queueoutbox.example;

import gr.belbefen.queueoutbox.entity.QueueOutbox;
import gr.belbefen.queueoutbox.entity.QueueOutboxNotifyStatus;

import java.time.Instant;
import java.util.UUID;

/**
 * The example's outbox row, kept in memory by ExampleOutboxRepository.
 */
public class ExampleOutbox implements QueueOutbox {

	/**
	 * id and messageId are separate random UUIDs. messageId is the one passed to the producer and
	 * matched against the broker's confirms, nacks and returns.
	 */
	private UUID id;
	private UUID messageId;
	private String message;
	private String route;
	private QueueOutboxNotifyStatus notifyStatus;
	/**
	 * Counts send attempts. process adds one before each send, and candidate retries a timed-out
	 * row only while this count is below the configured maximum.
	 */
	private Integer retryCount;
	/**
	 * Set only when a send succeeds; candidate compares it with the confirm threshold to find rows
	 * that have timed out.
	 */
	private Instant publishedAt;
	private Instant confirmedAt;
	private Instant createdAt;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public QueueOutboxNotifyStatus getNotifyStatus() {
		return notifyStatus;
	}

	public void setNotifyStatus(QueueOutboxNotifyStatus notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	public Integer getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}

	public Instant getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(Instant publishedAt) {
		this.publishedAt = publishedAt;
	}

	public Instant getConfirmedAt() {
		return confirmedAt;
	}

	public void setConfirmedAt(Instant confirmedAt) {
		this.confirmedAt = confirmedAt;
	}

	public Instant getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Instant createdAt) {
		this.createdAt = createdAt;
	}
}
