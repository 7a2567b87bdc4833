/*
 * Stand-in for the host framework's NetReqOptions: the screens name it only in the signatures
 * of the host's network callbacks, which this plug-in leaves empty.
 */
package m.client.android.library.core.model;

public class NetReqOptions {
}
