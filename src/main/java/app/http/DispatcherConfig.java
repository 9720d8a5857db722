package app.http;

/**
 * Options of a RequestDispatcher beyond its cache and network settings; none are defined yet, and
 * RequestManager passes none.
 */
public class DispatcherConfig {
}
