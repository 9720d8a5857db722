package callaction;

import activityresult.ActivityResultEventImpl;

/**
 * The call controller under the name the system call UI's connections (ConnectionRegistry) use:
 * the ring screen's {@link ActivityResultEventImpl}.
 */
public class CallActionHelper extends ActivityResultEventImpl {
}
