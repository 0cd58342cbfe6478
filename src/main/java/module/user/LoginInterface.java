/*
 * Two no-argument callbacks an implementer supplies for login failure and success.
 */
package module.user;

public interface LoginInterface {
	void onLOginFail();
	void onSuccess();
}
