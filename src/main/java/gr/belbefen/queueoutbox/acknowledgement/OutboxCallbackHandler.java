/*
 * Wires RabbitTemplate publisher confirms and returns to OutboxCallbackService, so broker acks,
 * nacks and returned messages become outbox row updates.
 */
package gr.belbefen.queueoutbox.acknowledgement;

import gr.belbefen.tools.logging.LoggerService;

import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class OutboxCallbackHandler{
	private final LoggerService logger = new LoggerService(LoggerFactory.getLogger(OutboxCallbackHandler.class));

	public OutboxCallbackHandler(RabbitTemplate rabbitTemplate, OutboxCallbackService outboxCallbackService) {
		// The correlation id must be the outbox message UUID; UUID.fromString throws on any other
		// text.
		rabbitTemplate.setConfirmCallback((correlationData, ack, reason) -> {
			// Without correlation data no row can be matched, so acks and nacks alike are only
			// logged.
			if (correlationData == null) {
				if (ack) {
					logger.error("confirm message correlation data not found. {}", reason);
				} else {
					logger.error("error message correlation data not found. {}", reason);
				}
			} else {
				if (ack) {
					outboxCallbackService.confirm(UUID.fromString(correlationData.getId()));
				} else {
					outboxCallbackService.fail(UUID.fromString(correlationData.getId()));
				}
			}
		});
		rabbitTemplate.setReturnsCallback(outboxCallbackService::returns);
		// Mandatory makes the broker hand unroutable messages back to the returns callback instead
		// of dropping them.
		rabbitTemplate.setMandatory(true);
	}
}
