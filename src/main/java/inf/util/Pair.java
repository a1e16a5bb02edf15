package inf.util;

/**
 * An ordered pair of two components, such as an action and the state it
 * leads to.
 *
 * @param <A> the type of the first component.
 * @param <B> the type of the second component.
 */
public class Pair<A,B>
{
    /** The first component. */
    public A comp1;
    /** The second component. */
    public B comp2;

    /**
     * Constructs a pair of the two components.
     *
     * @param comp1     the first component.
     * @param comp2     the second component.
     */
    public Pair(A comp1, B comp2)
    {
        this.comp1 = comp1;
        this.comp2 = comp2;
    }

    /**
     * Both components, for example "(a, b)".
     */
    public String toString()
    {
        return "(" + comp1 + ", " + comp2 + ")";
    }
}
