/*
 * Storage contract for the outbox. It covers choosing and processing a candidate row, recording
 * broker confirms, nacks and returns, and creating rows from events.
 */
package gr.belbefen.queueoutbox.repository;

import gr.belbefen.queueoutbox.entity.QueueOutbox;
import gr.belbefen.queueoutbox.task.MessageOptions;
import gr.belbefen.rabbitmq.IntegrationEvent;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.springframework.amqp.core.ReturnedMessage;

public interface OutboxRepository {

	/**
	 * The callback receives a row to send and reports the outcome as a Boolean. The same callback
	 * type is threaded through shouldOmit, shouldWait and process.
	 */
	CandidateInfo candidate(Instant confirmThreshold, MessageOptions messageOptions, Function<QueueOutbox, Boolean> publishCallback);

	Boolean shouldOmit(CandidateInfo candidate, Function<QueueOutbox, Boolean> publishCallback);

	Boolean shouldWait(CandidateInfo candidate, Function<QueueOutbox, Boolean> publishCallback);

	Boolean process(CandidateInfo candidate, Boolean shouldWait, Function<QueueOutbox, Boolean> publishCallback);

	/**
	 * Takes a list so updates can be batched; OutboxCallbackService passes one id at a time.
	 */
	void handleConfirm(List<UUID> messageIds);

	void handleNack(List<UUID> messageIds);

	void handleReturns(ReturnedMessage message);

	QueueOutbox create(IntegrationEvent integrationEvent);
}
