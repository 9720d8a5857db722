/*
 * Gives implementing objects a long id.
 */
package app.db;

public interface Identifiable {

    long getId();
}
