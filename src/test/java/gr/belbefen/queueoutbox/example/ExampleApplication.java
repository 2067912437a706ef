package gr.belbefen.queueoutbox.example;

import static gr.belbefen.queueoutbox.entity.QueueOutboxNotifyStatus.*;

import java.time.Instant;
import java.util.EnumSet;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Publishes each argument route:text as an event, waits until the outbox has settled, and prints
 * each row. The library comes in through its auto-configuration, not through scanning.
 */
@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) throws InterruptedException {
		ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
		for (String arg : args) {
			// Splits at the first colon only, so the text may contain colons. An argument without
			// a colon throws.
			String[] parts = arg.split(":", 2);
			context.publishEvent(new ExampleEvent(parts[0], parts[1]));
		}
		ExampleOutboxRepository repository = context.getBean(ExampleOutboxRepository.class);
		// After 30 s it stops waiting and prints the rows in whatever state they are in.
		Instant deadline = Instant.now().plusSeconds(30);
		// Only these three states hold the wait. A CONFIRMED_TIMEOUT row does not hold it, even if
		// it may be retried.
		while (Instant.now().isBefore(deadline) && repository.rows().stream().anyMatch(row -> EnumSet.of(PENDING, PROCESSING, WAITING_CONFIRMATION).contains(row.getNotifyStatus()))) {
			Thread.sleep(100);
		}
		repository.rows().forEach(row -> System.out.println(row.getMessageId() + " " + row.getRoute() + " " + row.getNotifyStatus() + " " + row.getRetryCount()));
		// exit closes the context and returns the exit code.
		System.exit(SpringApplication.exit(context));
	}
}
