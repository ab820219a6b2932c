/*
 * Exposes the view tag keys that store pooling state on views.
 */
package view;

public abstract class ResourceIds {
    public static final int poolingContainerTagKey = R.id.is_pooling_container_tag;
    public static final int disposableTagKey = R.id.pooling_container_listener_holder_tag;
}
