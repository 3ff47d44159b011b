/*
 * Empty class with no fields or methods.
 */
package quarinor.com.box.quarinor.Tools;

public class GoWhere {
}
