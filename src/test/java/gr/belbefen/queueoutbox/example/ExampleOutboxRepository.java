/*
 * Keeps outbox rows in a list and carries out each relay step the poll asks for. candidate picks
 * the next row, shouldOmit drops rows without a route, process sends, and the handle methods apply
 * the broker's outcomes. Every method except process runs entirely under the object's lock, which
 * the tests also take.
 */
package gr.belbefen.queueoutbox.example;

import static gr.belbefen.queueoutbox.entity.QueueOutboxNotifyStatus.*;

import gr.belbefen.queueoutbox.entity.QueueOutbox;
import gr.belbefen.queueoutbox.repository.CandidateInfo;
import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.queueoutbox.task.MessageOptions;
import gr.belbefen.rabbitmq.IntegrationEvent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.springframework.amqp.core.ReturnedMessage;

import tools.jackson.databind.ObjectMapper;

/**
 * The example's outbox, kept in memory; the relay and the broker's outcomes share its lock.
 */
public class ExampleOutboxRepository implements OutboxRepository {

	private final List<ExampleOutbox> rows = new ArrayList<>();
	private final ObjectMapper mapper;

	public ExampleOutboxRepository(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	public synchronized List<ExampleOutbox> rows() {
		// Returns a copy, so callers can iterate while the relay adds rows; the row objects
		// themselves are shared.
		return List.copyOf(rows);
	}

	@Override
	public synchronized QueueOutbox create(IntegrationEvent integrationEvent) {
		ExampleOutbox row = new ExampleOutbox();
		row.setId(UUID.randomUUID());
		row.setMessageId(UUID.randomUUID());
		row.setNotifyStatus(PENDING);
		row.setRetryCount(0);
		row.setCreatedAt(Instant.now());
		row.setMessage(mapper.writeValueAsString(integrationEvent));
		row.setRoute(((ExampleEvent) integrationEvent).getRoute());
		rows.add(row);
		return row;
	}

	@Override
	public synchronized CandidateInfo candidate(Instant confirmThreshold, MessageOptions messageOptions, Function<QueueOutbox, Boolean> publishCallback) {
		// Timeouts are marked first, so a row whose confirm never came can be picked in the same
		// call. For example, with a 30 s timeout a row published 31 s ago becomes
		// CONFIRMED_TIMEOUT here and, with a retryCount of 1 below 3, is returned.
		for (ExampleOutbox row : rows) {
			if (row.getNotifyStatus() == WAITING_CONFIRMATION && row.getPublishedAt().isBefore(confirmThreshold)) {
				row.setNotifyStatus(CONFIRMED_TIMEOUT);
			}
		}
		for (ExampleOutbox row : rows) {
			// && binds tighter than ||, so a PENDING row is always taken and a timed-out row only
			// while it is below maxRetries. The first match in creation order wins.
			if (row.getNotifyStatus() == PENDING || row.getNotifyStatus() == CONFIRMED_TIMEOUT && row.getRetryCount() < messageOptions.getMaxRetries()) {
				return new CandidateInfo(row);
			}
		}
		return null;
	}

	@Override
	public synchronized Boolean shouldOmit(CandidateInfo candidate, Function<QueueOutbox, Boolean> publishCallback) {
		QueueOutbox row = candidate.getQueueOutbox();
		if (row.getRoute() == null || row.getRoute().isBlank()) {
			// A row marked OMITTED never matches candidate again.
			row.setNotifyStatus(OMITTED);
			return true;
		}
		return false;
	}

	/**
	 * Keeps the order of one route: a row waits while another on its route awaits its confirm.
	 */
	@Override
	public synchronized Boolean shouldWait(CandidateInfo candidate, Function<QueueOutbox, Boolean> publishCallback) {
		QueueOutbox row = candidate.getQueueOutbox();
		return rows.stream().anyMatch(other -> other.getNotifyStatus() == WAITING_CONFIRMATION && row.getRoute().equals(other.getRoute()));
	}

	/**
	 * Sends without the lock: the broker's outcomes come in on the connection's own thread, which
	 * the send may need. An outcome that comes in before the send returns is kept.
	 */
	@Override
	public Boolean process(CandidateInfo candidate, Boolean shouldWait, Function<QueueOutbox, Boolean> publishCallback) {
		if (shouldWait) {
			return false;
		}
		QueueOutbox row = candidate.getQueueOutbox();
		synchronized (this) {
			// The count and status change before the send, so candidate skips this row while it is
			// PROCESSING.
			row.setRetryCount(row.getRetryCount() + 1);
			row.setNotifyStatus(PROCESSING);
		}
		Boolean published = publishCallback.apply(row);
		synchronized (this) {
			if (published) {
				row.setPublishedAt(Instant.now());
			}
			// A nack or return that set ERROR during the send, or a confirm that set CONFIRMED, is
			// kept; only a row still in PROCESSING takes the result of the send.
			if (row.getNotifyStatus() == PROCESSING) {
				row.setNotifyStatus(published ? WAITING_CONFIRMATION : ERROR);
			}
		}
		return published;
	}

	/**
	 * A returned row stays ERROR, although the broker confirms it after returning it.
	 */
	@Override
	public synchronized void handleConfirm(List<UUID> messageIds) {
		for (ExampleOutbox row : rows) {
			if (messageIds.contains(row.getMessageId()) && row.getNotifyStatus() != ERROR) {
				row.setNotifyStatus(CONFIRMED);
				row.setConfirmedAt(Instant.now());
			}
		}
	}

	@Override
	public synchronized void handleNack(List<UUID> messageIds) {
		for (ExampleOutbox row : rows) {
			if (messageIds.contains(row.getMessageId())) {
				row.setNotifyStatus(ERROR);
			}
		}
	}

	@Override
	public synchronized void handleReturns(ReturnedMessage message) {
		// The returned message's id is the row's messageId as text, so the row goes through the
		// nack path and becomes ERROR.
		handleNack(List.of(UUID.fromString(message.getMessage().getMessageProperties().getMessageId())));
	}
}
