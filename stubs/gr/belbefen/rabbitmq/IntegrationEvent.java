package gr.belbefen.rabbitmq;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.UUID;

/**
 * Stand-in for the maker's RabbitMQ library, which no registry serves: the base class of an
 * application's events. The JSON names the concrete class, so a stored event reads back whole.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class IntegrationEvent {

	private UUID messageId;

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}
}
