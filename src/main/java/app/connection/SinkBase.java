package app.connection;

/**
 * The base type of the app's byte sinks (app.io.ExtendedSink); it declares no members of its own.
 */
public interface SinkBase {
}
