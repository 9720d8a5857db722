/*
 * Declares a sink type that adds nothing to SinkBase beyond its own name.
 */
package app.io;

import app.connection.SinkBase;

public interface ExtendedSink extends SinkBase {
}
