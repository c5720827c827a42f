/*
 * Wraps the Factory that creates a component from a Container.
 */
package components;

public final class ComponentSpec {
    public final Factory factory;

    public ComponentSpec(Factory factory) {
        this.factory = factory;
    }
}
