/*
 * Storage-neutral view of one outbox row. It holds the serialized event text, its route, delivery
 * status, retry count and lifecycle timestamps, and leaves persistence to implementations.
 */
package gr.belbefen.queueoutbox.entity;

import java.time.Instant;
import java.util.UUID;

public interface QueueOutbox {

	UUID getId();
	void setId(UUID id);

	UUID getMessageId();
	void setMessageId(UUID messageId);

	/**
	 * Kept as text; DefaultIntegrationEventProducer parses its message argument as
	 * IntegrationEvent JSON.
	 */
	String getMessage();
	void setMessage(String message);

	String getRoute();
	void setRoute(String route);

	QueueOutboxNotifyStatus getNotifyStatus();
	void setNotifyStatus(QueueOutboxNotifyStatus notifyStatus);

	Integer getRetryCount();
	void setRetryCount(Integer retryCount);

	Instant getPublishedAt();
	void setPublishedAt(Instant publishedAt);

	Instant getConfirmedAt();
	void setConfirmedAt(Instant confirmedAt);

	Instant getCreatedAt();
	void setCreatedAt(Instant createdAt);

}
