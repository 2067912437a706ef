/*
 * Builds the broker-side IntegrationEventContext for one stored outbox row.
 */
package gr.belbefen.queueoutbox;

import gr.belbefen.queueoutbox.entity.QueueOutbox;
import gr.belbefen.rabbitmq.IntegrationEventContext;

@FunctionalInterface
public interface IntegrationEventContextCreator {

	IntegrationEventContext create(QueueOutbox queueOutbox);

}
