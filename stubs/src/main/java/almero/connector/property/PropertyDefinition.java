/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

/** A property an item may carry; definitions of the same kind and name are equal. */
public abstract class PropertyDefinition {
    private final String name;

    protected PropertyDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equals(((PropertyDefinition) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
