/*
 * Drives poll directly with a mocked repository and producer, so each rule of the loop is checked
 * without a scheduler or broker. The mocked context hands back the repository. The event context
 * creator answers null, since the mocked repository never calls the publish callback.
 */
package gr.belbefen.queueoutbox.task.rabbitmq;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.*;

import gr.belbefen.queueoutbox.entity.QueueOutbox;
import gr.belbefen.queueoutbox.integration.IntegrationEventProducer;
import gr.belbefen.queueoutbox.repository.CandidateInfo;
import gr.belbefen.queueoutbox.repository.OutboxRepository;

import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ApplicationContext;

/**
 * The relay's rules, which would break the relay silently.
 */
class QueuePublisherTaskTest {

	private final OutboxRepository repository = mock(OutboxRepository.class);
	private final IntegrationEventProducer producer = mock(IntegrationEventProducer.class);
	private final QueuePublisherProperties properties = new QueuePublisherProperties();
	/**
	 * One candidate is shared by all the stubs, and same() matches it by identity.
	 */
	private final CandidateInfo candidate = new CandidateInfo(mock(QueueOutbox.class));
	private final QueuePublisherTask task;

	QueuePublisherTaskTest() {
		ApplicationContext context = mock(ApplicationContext.class);
		when(context.getBean(OutboxRepository.class)).thenReturn(repository);
		task = new QueuePublisherTask(context, properties, producer, queueOutbox -> null);
	}

	@Test
	void omittedRowIsNotSent() {
		// The second call answers null, so the loop ends after the omitted row.
		when(repository.candidate(any(), any(), any())).thenReturn(candidate, (CandidateInfo) null);
		when(repository.shouldOmit(same(candidate), any())).thenReturn(true);
		task.poll();
		verify(repository, never()).process(any(), any(), any());
		verifyNoInteractions(producer);
	}

	@Test
	void rowThatMustWaitEndsThePoll() {
		// candidate would go on answering, so a single candidate call proves that process
		// answering false ended the poll.
		when(repository.candidate(any(), any(), any())).thenReturn(candidate, candidate, null);
		when(repository.shouldOmit(same(candidate), any())).thenReturn(false);
		when(repository.shouldWait(same(candidate), any())).thenReturn(true);
		when(repository.process(same(candidate), eq(true), any())).thenReturn(false);
		task.poll();
		verify(repository).candidate(any(), any(), any());
		verify(repository).process(same(candidate), eq(true), any());
	}

	@Test
	void confirmThresholdIsNowMinusTheTimeout() {
		properties.setConfirmTimeout(Duration.ofMinutes(5));
		// The threshold is taken between this read and the one in the assertion, so it must fall
		// between the two values shifted back by 5 minutes.
		Instant earliest = Instant.now().minus(Duration.ofMinutes(5));
		// The mock's candidate answers null, so the poll makes exactly one call.
		task.poll();
		ArgumentCaptor<Instant> threshold = ArgumentCaptor.forClass(Instant.class);
		verify(repository).candidate(threshold.capture(), same(properties.getMessage()), any());
		assertThat(threshold.getValue()).isBetween(earliest, Instant.now().minus(Duration.ofMinutes(5)));
	}
}
