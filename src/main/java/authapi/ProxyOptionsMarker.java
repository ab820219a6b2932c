package authapi;

/**
 * Marks the package's own way into the BundleOptions constructor; it carries nothing.
 */
final class ProxyOptionsMarker {
}
