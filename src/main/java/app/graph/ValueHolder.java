package app.graph;

/**
 * One string value of an input panel.
 */

public final class ValueHolder
{
    public ValueHolder(String value)
    {
        this.value = value;
    }

    public final String value;
}
