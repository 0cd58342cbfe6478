/*
 * Plain public-field holder for a grade's id, name, code and category.
 */
package module.common.bean;

public class ListQgrade {
	public String id, gradeName, gradeCode, category;
}
