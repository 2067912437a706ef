package gr.belbefen.queueoutbox.repository;

import gr.belbefen.queueoutbox.entity.QueueOutbox;

/**
 * The row that candidate() chose, handed back to the repository's other relay steps.
 */
public class CandidateInfo {

	/**
	 * Set once; the task passes this same object to shouldOmit, shouldWait and process.
	 */
	private final QueueOutbox queueOutbox;

	public CandidateInfo(QueueOutbox queueOutbox) {
		this.queueOutbox = queueOutbox;
	}

	public QueueOutbox getQueueOutbox() {
		return queueOutbox;
	}
}
