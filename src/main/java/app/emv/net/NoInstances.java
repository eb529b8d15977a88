/*
 * Final class with only a private constructor, so no code outside it can create an instance.
 */
package app.emv.net;

public final class NoInstances {
    private NoInstances() { }
}
