// Stand-in for Fabric's Kit (io.fabric.sdk.android): a part of the Fabric SDK, such as crash reporting.
package io.fabric.sdk.android;

/**
 * A kit that {@link Fabric#with} starts.
 */
public abstract class Kit {
}
