/*
 * A marker interface with no members; DefaultState implements it.
 */
package app.state;

public interface State {
}
