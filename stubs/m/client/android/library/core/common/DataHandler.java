/*
 * Stand-in for the host framework's DataHandler: the screens name it only in the signatures
 * of the host's network callbacks, which this plug-in leaves empty.
 */
package m.client.android.library.core.common;

public class DataHandler {
}
