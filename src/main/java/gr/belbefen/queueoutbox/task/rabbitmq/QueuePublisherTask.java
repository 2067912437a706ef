package gr.belbefen.queueoutbox.task.rabbitmq;

import gr.belbefen.queueoutbox.IntegrationEventContextCreator;
import gr.belbefen.queueoutbox.entity.QueueOutbox;
import gr.belbefen.queueoutbox.integration.IntegrationEventProducer;
import gr.belbefen.queueoutbox.integration.IntegrationEventPublishException;
import gr.belbefen.queueoutbox.repository.CandidateInfo;
import gr.belbefen.queueoutbox.repository.OutboxRepository;
import gr.belbefen.tools.logging.LoggerService;

import java.time.Instant;

import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * Relays outbox rows to the broker. Nothing else starts it, so it registers its own fixed-delay
 * poll with the context's scheduler; a poll that throws is logged and the next one still runs.
 */
public class QueuePublisherTask implements SchedulingConfigurer {

	private final LoggerService logger = new LoggerService(LoggerFactory.getLogger(QueuePublisherTask.class));

	private final ApplicationContext context;
	private final QueuePublisherProperties properties;
	private final IntegrationEventProducer eventProducer;
	private final IntegrationEventContextCreator eventContextCreator;

	public QueuePublisherTask(ApplicationContext context, QueuePublisherProperties properties, IntegrationEventProducer eventProducer, IntegrationEventContextCreator eventContextCreator) {
		this.context = context;
		this.properties = properties;
		this.eventProducer = eventProducer;
		this.eventContextCreator = eventContextCreator;
	}

	@Override
	public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
		// The interval is read once, when the task is registered. Changing the property later does
		// not change the delay.
		taskRegistrar.addFixedDelayTask(this::poll, properties.getInterval());
	}

	/**
	 * The repository is the application's, so it is taken from the context. The poll ends when
	 * process answers false, so a row that must wait is not asked for again in a busy loop.
	 */
	void poll() {
		OutboxRepository repository = context.getBean(OutboxRepository.class);
		CandidateInfo candidate;
		// The threshold is recomputed on each pass, so a long poll also times out rows published
		// after it began.
		while ((candidate = repository.candidate(Instant.now().minus(properties.getConfirmTimeout()), properties.getMessage(), this::publish)) != null) {
			// The repository must change the status of an omitted row. Otherwise candidate offers
			// the same row again and this loop never ends.
			if (repository.shouldOmit(candidate, this::publish)) {
				continue;
			}
			// The answer of shouldWait is passed into process, and process decides whether to
			// send.
			if (!repository.process(candidate, repository.shouldWait(candidate, this::publish), this::publish)) {
				return;
			}
		}
	}

	/**
	 * Answers false on a publish failure, so one bad row never stops the relay.
	 */
	private Boolean publish(QueueOutbox row) {
		try {
			// Only this exception is caught. Any other exception ends the whole poll, not just
			// this row.
			eventProducer.submitEvent(row.getMessageId(), row.getRoute(), row.getMessage(), eventContextCreator.create(row));
			return true;
		} catch (IntegrationEventPublishException e) {
			logger.error("Message [{}] not published", row.getMessageId(), e);
			return false;
		}
	}
}
