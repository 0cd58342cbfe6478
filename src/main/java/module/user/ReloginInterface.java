/*
 * Single no-argument callback an implementer supplies to receive a success signal.
 */
package module.user;

public interface ReloginInterface {
	void onSuccess();
}
