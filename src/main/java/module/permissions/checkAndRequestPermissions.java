/*
 * Declares an empty public class with no fields or methods.
 */
package module.permissions;

public class checkAndRequestPermissions {}
