/*
 * Registers a publisher-confirm callback on the RabbitTemplate that reports each broker ack or
 * nack to the confirmation service, keyed by the message's correlation id.
 */
package gr.belbefen.queueoutbox.acknowledgement;

import gr.belbefen.tools.logging.LoggerService;

import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class OutboxAcknowledgementHandler {

	private final LoggerService logger = new LoggerService(LoggerFactory.getLogger(OutboxAcknowledgementHandler.class));

	public OutboxAcknowledgementHandler(RabbitTemplate rabbitTemplate, OutboxConfirmationService outboxConfirmationService) {
		rabbitTemplate.setConfirmCallback((correlationData, ack, reason) -> {
			if (ack) {
				// The correlation data must carry a UUID string as its id, supplied when the
				// message was sent; otherwise this call throws inside the callback.
				outboxConfirmationService.confirm(UUID.fromString(correlationData.getId()));
			} else {
				// nack
				outboxConfirmationService.fail(UUID.fromString(correlationData.getId()));
				logger.error("Message not acknowledged. {}", reason);
			}
		});
		rabbitTemplate.setMandatory(true);
	}
}
