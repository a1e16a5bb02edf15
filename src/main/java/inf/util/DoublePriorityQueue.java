package inf.util;

/**
 * A {@code PriorityQueue} in which priorities are real numbers.
 *
 * @param <E> the type of elements in this queue.
 */
public interface DoublePriorityQueue<E> extends PriorityQueue<E, Double>
{
    /**
     * Adds an element to this priority queue at the specified {@code double}
     * priority such that it will be the first element of that priority to
     * be removed.
     *
     * @param element   the element to add.
     * @param priority  the priority at which to add the element.
     */
    public void addElementFirst(E element, double priority);

    /**
     * Adds an element to this priority queue at the specified {@code double}
     * priority such that it will the last element of that priority to be
     * removed.
     *
     * @param element   the element to add.
     * @param priority  the priority at which to add the element.
     */
    public void addElementLast(E element, double priority);
    
    /**
     * Indicates whether this priority queue contains (at least one) instance
     * of the specified element at the specified priority.
     *
     * @param element   the element to check.
     * @param priority  the priority to check.
     */
    public boolean containsElementAt(E element, double priority);
    
    /**
     * Removes a single instance of the specified element from this queue,
     * if one exists anywhere in the queue at the specified priority.
     *
     * @param element   the element to remove.
     * @param priority  the priority to check.
     * @return          {@code true} if the element existed and was removed,
     *                  {@code false} otherwise.
     */
    public boolean removeElementAt(E element, double priority);
}
