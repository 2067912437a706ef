package gr.belbefen.rabbitmq;

/**
 * Stand-in for the maker's RabbitMQ library, which no registry serves: the per-message broker
 * context, naming the exchange that the event goes to.
 */
public class IntegrationEventContext {

	private final String exchange;

	public IntegrationEventContext(String exchange) {
		this.exchange = exchange;
	}

	public String getExchange() {
		return exchange;
	}
}
