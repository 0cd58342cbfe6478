/*
 * Public-field holder for one word, with its meaning, image, state and term.
 */
package module.common.bean;

public class Wrongword {
	public String id, name, meaning, imageSmall, skilled, status, termName;
}
