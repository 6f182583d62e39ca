/*
 * Empty abstract base type with no members or behaviour.
 */
package app.event2;

public abstract class BaseEvent {
}
