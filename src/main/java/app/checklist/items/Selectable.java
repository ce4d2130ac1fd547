/*
 * A marker interface with no members; it only tags implementing row classes as a type that code
 * can test for with instanceof.
 */
package app.checklist.items;

public interface Selectable
{
}
