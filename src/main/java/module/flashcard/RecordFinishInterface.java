/*
 * Callback that FlashSubmitTask invokes after its submit request ends, successful or not.
 */
package module.flashcard;

public interface RecordFinishInterface {
	void RecordFinish();
}
