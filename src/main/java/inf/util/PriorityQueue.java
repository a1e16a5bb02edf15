package inf.util;

import java.util.NoSuchElementException;

/**
 * A queue of elements ordered by priority, lowest first. Elements of equal
 * priority keep the order in which they were added at the front or the back
 * of their priority. Iteration runs in ascending priority.
 *
 * @param <E> the type of elements in this queue.
 * @param <P> the type of the priorities.
 */
public interface PriorityQueue<E,P> extends Iterable<E>
{
    /**
     * Adds an element such that it will be the first element of its priority
     * to be removed.
     *
     * @param element   the element to add.
     * @param priority  the priority at which to add the element.
     */
    public void addElementFirst(E element, P priority);

    /**
     * Adds an element such that it will be the last element of its priority
     * to be removed.
     *
     * @param element   the element to add.
     * @param priority  the priority at which to add the element.
     */
    public void addElementLast(E element, P priority);

    /**
     * Indicates whether this queue holds no elements.
     */
    public boolean isEmpty();

    /**
     * Returns the number of elements in this queue.
     */
    public int length();

    /**
     * Returns, without removing it, the first element of the lowest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E getLowestFirst() throws NoSuchElementException;

    /**
     * Returns, without removing it, the last element of the lowest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E getLowestLast() throws NoSuchElementException;

    /**
     * Returns, without removing it, the first element of the highest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E getHighestFirst() throws NoSuchElementException;

    /**
     * Returns, without removing it, the last element of the highest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E getHighestLast() throws NoSuchElementException;

    /**
     * Removes and returns the first element of the lowest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E removeLowestFirst() throws NoSuchElementException;

    /**
     * Removes and returns the last element of the lowest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E removeLowestLast() throws NoSuchElementException;

    /**
     * Removes and returns the first element of the highest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E removeHighestFirst() throws NoSuchElementException;

    /**
     * Removes and returns the last element of the highest priority.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public E removeHighestLast() throws NoSuchElementException;

    /**
     * Indicates whether this queue holds the element at the priority.
     *
     * @param element   the element to check.
     * @param priority  the priority to check.
     */
    public boolean containsElementAt(E element, P priority);

    /**
     * Removes a single instance of the element at the priority, if there is
     * one.
     *
     * @param element   the element to remove.
     * @param priority  the priority to check.
     * @return          {@code true} if the element was removed.
     */
    public boolean removeElementAt(E element, P priority);
}
