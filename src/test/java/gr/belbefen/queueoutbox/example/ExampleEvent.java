package gr.belbefen.queueoutbox.example;

import gr.belbefen.rabbitmq.IntegrationEvent;

/**
 * The example's event: its route picks the routing key, its text is the data.
 */
public class ExampleEvent extends IntegrationEvent {

	private String route;
	private String text;

	/**
	 * Needed to read stored JSON back into this class.
	 */
	public ExampleEvent() {
	}

	public ExampleEvent(String route, String text) {
		this.route = route;
		this.text = text;
	}

	public String getRoute() {
		return route;
	}

	public String getText() {
		return text;
	}
}
