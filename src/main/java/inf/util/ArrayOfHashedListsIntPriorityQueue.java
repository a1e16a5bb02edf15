package inf.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Integer priority queue class, based on an array (and tree) of hashable lists. 
 * This class supports adding elements in an order corresponding to a numerical 
 * (ascending or descending) priority. Furthermore, it speeds up operations
 * by implementing the hash nature of the lists.
 *
 * @param <E> the type of the elements in this integer priority queue.
 */
public class ArrayOfHashedListsIntPriorityQueue<E>
	implements IntPriorityQueue<E> {

  /**
   * Default maximum priority for elements stored in the array part of the
   * priority queue. 
   */
  private static final int defaultMaxArrayPriority = 32;

  /**
   * Array mapping (fixed size) array list indexes to lists of elements that
   * prioritize to the index.
   */
  protected HashedList<E>[] pArray;

  /**
   * Tree mapping priorities to lists of elements that, for this priority, are 
   * above the size of the array.
   */
  protected IntKeyTreeMap<HashedList<E>> pTree;

  /**
   * Size (number of elements) of this priority queue.
   */
  private int size = 0;

  /**
   * Maximum priority for elements stored in the array part of the priority 
   * queue. 
   */
  private int maxArrayPriority;

  /**
   * The lowest priority of the elements in the array part of the priority 
   * queue, if the array part is nonempty, <code>Integer.MAX_VALUE</code> 
   * otherwise.
   */
  private int lowestArrayPriority = Integer.MAX_VALUE;

  /**
   * The highest priority of the elements in the array part of the priority 
   * queue, if the array part is nonempty, <code>Integer.MIN_VALUE</code> 
   * otherwise.
   */
  private int highestArrayPriority = Integer.MIN_VALUE;

  /**
   * Constructs an empty priority queue.
   */
  public ArrayOfHashedListsIntPriorityQueue() {
    // Priorities 0 to 32 go in the array, higher ones in the tree.
    this(defaultMaxArrayPriority);
  }

  /**
   * Constructs an empty priority queue with the given maximum priority for 
   * elements stored in the array part of the priority queue.
   * 
   * @param maxArrayPriority the maximum priority for elements stored in the 
   * array part of the priority queue.
   */
  public ArrayOfHashedListsIntPriorityQueue(int maxArrayPriority) {
    // A negative priority would index the array below zero.
    assert(maxArrayPriority >= 0);

    // Priorities 0 through maxArrayPriority index the array directly, hence one extra slot, e.g.
    // 33 slots for 32. Slots stay null until a priority is first used.
    this.pArray = new HashedList[maxArrayPriority + 1];
    this.pTree = new IntKeyTreeMap<HashedList<E>>();
    this.maxArrayPriority = maxArrayPriority;
  }

  /**
   * Cloning is not supported for this priority queue.
   * 
   * @return never returns normally.
   * @throws java.lang.CloneNotSupportedException upon an attempt to clone
   * this integer priority queue.
   */
  protected ArrayOfHashedListsIntPriorityQueue<E> clone() 
	  throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  /**
   * Adds an element to the beginning of the list of (equal priority) elements 
   * of the priority queue.
   *
   * @param element element to add to the priority queue.
   * @param priority element priority.
   * @throws java.lang.NullPointerException if the priority is null.
   * @see #containsElementAt
   */
  public void addElementFirst(E element, Integer priority) {
    assert(priority != null && element != null);

    this.addElementFirst(element, priority.intValue());
  }

  /**
   * Adds an element to the end of the list of (equal priority) elements of the 
   * priority queue.
   *
   * @param element element to add to the priority queue.
   * @param priority element priority.
   * @throws java.lang.NullPointerException if the priority is null.
   * @see #containsElementAt
   */
  public void addElementLast(E element, Integer priority) {
    assert(priority != null  && element != null);

    this.addElementLast(element, priority.intValue());
  }

  /**
   * Returns true if this priority queue contains no elements.
   *
   * @return true if this priority queue contains no elements; false otherwise.
   */
  public boolean isEmpty() {
    if (size == 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int length() {
    return size;
  }

  /**
   * Returns the first element on the list of lowest priority elements of the 
   * priority queue; does not remove the element from the priority queue. 
   *
   * @return the first element on the list of lowest priority elements of the 
   * priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E getLowestFirst() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    HashedList<E> pList;
    // Array priorities are at most maxArrayPriority and tree keys are above it, so a nonempty
    // array part always holds the lowest elements.
    if (lowestArrayPriority <= maxArrayPriority) {
      assert(highestArrayPriority >= 0);
      pList = pArray[lowestArrayPriority];
    } else {
      assert(!pTree.isEmpty());
      // Tree lists are removed once they empty, so the first key always leads to a nonempty list.
      pList = (pTree.get(pTree.firstIntKey()));
    }
    return pList.getFirst();
  }

  /**
   * Returns the last element on the list of lowest priority elements of the 
   * priority queue; does not remove the element from the priority queue. 
   * 
   * @return the last element on the list of lowest priority elements of the 
   * priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E getLowestLast() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    HashedList<E> pList;
    if (lowestArrayPriority <= maxArrayPriority) {
      assert(highestArrayPriority >= 0);
      pList = pArray[lowestArrayPriority];
    } else {
      assert(!pTree.isEmpty());
      pList = (pTree.get(pTree.firstIntKey()));
    }
    return pList.getLast();
  }

  /**
   * Returns the first element on the list of highest priority elements of the 
   * priority queue; does not remove the element from the priority queue. 
   * 
   * @return the first element on the list of highest priority elements of the 
   * priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E getHighestFirst() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    HashedList<E> pList;
    // Any tree element outranks the whole array part, so the array supplies the highest elements
    // only when the tree is empty.
    if (pTree.size() == 0) {
      assert(lowestArrayPriority <= maxArrayPriority && highestArrayPriority >= 0);
      pList = pArray[highestArrayPriority];
    } else {
      assert(!pTree.isEmpty());
      pList = pTree.get(pTree.lastIntKey());
    }
    return pList.getFirst();
  }

  /**
   * Returns the last element on the list of highest priority elements of the 
   * priority queue; does not remove the element from the priority queue. 
   * 
   * @return the last element on the list of highest priority elements of the 
   * priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E getHighestLast() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    HashedList<E> pList;
    if (pTree.size() == 0) {
      assert(lowestArrayPriority <= maxArrayPriority && highestArrayPriority >= 0);
      pList = pArray[highestArrayPriority];
    } else {
      assert(!pTree.isEmpty());
      pList = pTree.get(pTree.lastIntKey());
    }
    return pList.getLast();
  }

  /**
   * Returns true if this priority queue contains the specified element with 
   * the specified priority.
   *
   * @param element element whose presence in this priority queue is to be 
   * tested.
   * @param priority key with which the specified element is associated.
   * @return true if this priority queue contains the specified element.
   * @throws java.lang.NullPointerException if the priority is null.
   * @see #addElementFirst
   * @see #addElementLast
   */
  public boolean containsElementAt(E element, Integer priority) {
    return this.containsElementAt(element, priority.intValue());
  }

  /**
   * Removes the first element on the list of lowest priority elements of this 
   * priority queue.
   *
   * @return the first element on the list of lowest priority elements of this 
   * priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E removeLowestFirst() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    // The size drops first. The list returned by removeFromLowestList still holds the element that
    // removeFirst then takes out.
    size--;
    return removeFromLowestList().removeFirst();
  }

  /**
   * Removes the last element from the the list of lowest priority elements of 
   * this priority queue.
   * 
   * @return the last element from the the list of lowest priority elements of 
   * this priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E removeLowestLast() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    size--;
    return removeFromLowestList().removeLast();
  }

  /**
   * Removes the first element on the list of highest priority elements of this 
   * priority queue.
   *
   * @return the first element on the list of highest priority elements of this 
   * priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E removeHighestFirst() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    size--;
    return removeFromHighestList().removeFirst();
  }

  /**
   * Removes the last element of the list of highest priority elements of this 
   * priority queue.
   * 
   * @return the last element of the list of highest priority elements of this 
   * priority queue.
   * @throws java.util.NoSuchElementException if this priority queue is empty.
   */
  public E removeHighestLast() throws NoSuchElementException {
    if (size == 0) {
      throw new NoSuchElementException("Priority queue is empty!");
    }
    size--;
    return removeFromHighestList().removeLast();
  }

  /**
   * Removes the specified element with the given priority from this priority
   * queue, if present.
   *
   * @param element element to remove from this priority queue, if present
   * @param priority element priority.
   * @return true if this priority queue contained the specified element with 
   * the given priority; false otherwise.
   * @throws java.lang.NullPointerException if the priority is null.
   */
  public boolean removeElementAt(E element, Integer priority) {
    return this.removeElementAt(element, priority.intValue());
  }

  /**
   * Adds an element to the beginning of the list of (equal priority) elements 
   * of the priority queue.
   *
   * @param element element to add to the priority queue.
   * @param priority element priority.
   */
  public void addElementFirst(E element, int priority) {
    // The array holds only priorities 0 through maxArrayPriority, so a negative priority would
    // index it below zero.
    assert(priority >= 0 && element != null);
    assert(!containsElementAt(element, priority));

    // Placement depends on the priority alone. containsElementAt and removeElementAt find an
    // element only by the same priority.
    HashedList<E> pList
            = (priority <= maxArrayPriority ? addArrayList(priority) : addTreeList(priority));
    pList.addFirst(element);
    size++;
  }

  /**
   * Adds an element to the end of the list of (equal priority) elements of the 
   * priority queue.
   *
   * @param element element to add to the priority queue.
   * @param priority element priority.
   */
  public void addElementLast(E element, int priority) {
    assert(priority >= 0 && element != null);

    HashedList<E> pList
            = (priority <= maxArrayPriority ? addArrayList(priority) : addTreeList(priority));
    pList.addLast(element);
    size++;
  }

  /**
   * Returns true if this priority queue contains the specified element with the
   * specifed priority.
   *
   * @param element element whose presence in this priority queue is to be 
   * tested.
   * @param priority element priority.
   * @return true if this priority queue contains the specified element with the
   * specifed priority, false otherwise.
   */
  public boolean containsElementAt(E element, int priority) {
    assert(priority >= 0);

    // Array slots stay null until first used and tree lookups may yield null, hence the null
    // check.
    HashedList<E> pList
            = (priority <= maxArrayPriority ? pArray[priority] : pTree.get(priority));
    if (pList != null && pList.contains(element)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Removes the specified element with the given priority from this priority
   * queue, if present.
   *
   * @param element element to remove from this priority queue, if present
   * @param priority element priority.
   * @return true if this priority queue contained the specified element with 
   * the given priority; false otherwise.
   */
  public boolean removeElementAt(E element, int priority) {
    assert(priority >= 0);

    // Is priority in array or in tree?
    if (priority > maxArrayPriority) {

      // Priority is in tree.
      if (pTree.isEmpty()) {
        return false;
      }
      HashedList<E> pList = pTree.get(priority);
      if (pList == null || !pList.remove(element)) {
        return false;
      }
      // Dropping emptied tree lists keeps firstIntKey and lastIntKey pointing at nonempty lists.
      if (pList.isEmpty()) {
        pTree.remove(priority);
      }

    } else {

      // Priority is in array.
      HashedList<E> pList = pArray[priority];
      if (pList == null || !pList.remove(element)) {
        return false;
      }
      // Emptying the lowest array slot moves the marker up to the next nonempty one. E.g. with
      // elements at 2 and 5, emptying 2 scans 3 and 4 and stops at 5.
      if (lowestArrayPriority == priority && pList.isEmpty()) {
        while (++lowestArrayPriority <= maxArrayPriority) {
          pList = pArray[lowestArrayPriority];
          if (pList != null && !pList.isEmpty()) {
            break;
          }
        }
        // A failed scan leaves lowestArrayPriority at maxArrayPriority + 1. All tests compare
        // against maxArrayPriority, so that marks the array part empty, and the highest marker is
        // reset to match.
        if (lowestArrayPriority > maxArrayPriority) {
          highestArrayPriority = Integer.MIN_VALUE;
        }
      }
      // pList was overwritten by the scan above, so the slot of the removed priority is read
      // again.
      pList = pArray[priority];
      // Mirrors the upward scan. Falling below 0 means the array part is empty.
      if (highestArrayPriority == priority && pList.isEmpty()) {
        while (--highestArrayPriority >= 0) {
          pList = pArray[highestArrayPriority];
          if (pList != null && !pList.isEmpty()) {
            break;
          }
        }
        if (highestArrayPriority < 0) {
          lowestArrayPriority = Integer.MAX_VALUE;
        }
      }
    }
    size--;
    return true;
  }

  /**
   * Returns an iterator over the elements in this priority queue.
   *
   * @return an iterator over the elements in this priority queue.
   */
  public Iterator<E> iterator() {
    return new ArrayOfHashedListsIntPriorityQueueIterator<>();
  }

  /**
   * Compares the specified object with this priority queue for equality. 
   *  
   * @param obj Object to be compared for equality with this priority queue.
   * @throws UnsupportedOperationException upon an attempt to compare this 
   * priority queue with another priority queue.
   */
  public boolean equals(Object obj) throws UnsupportedOperationException {
    // Together with hashCode, this keeps the queue out of equality checks and hash-based
    // collections.
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the hash code value for this priority queue.
   *
   * @throws UnsupportedOperationException upon an attempt to compute the hash 
   * code of this priority queue.
   */
  public int hashCode() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns a string representation of this priority queue.
   *
   * @return a string representation of this priority queue.
   */
  public String toString() {
    String result = "[";
    Iterator<E> pqe = this.iterator();
    if (pqe.hasNext()) {
      result += pqe.next().toString();
    }
    while (pqe.hasNext()) {
      result += " " + pqe.next().toString();
    }
    return (result + ']');
  }

  /**
   * Returns the HashedList corresponding to the priority in the array part 
   * and adds elements to the array part of this priority queue if necessary.
   *
   * @param priority element priority.
   * @return the HashedList corresponding to the priority in the array part.
   */
  private HashedList<E> addArrayList(int priority) {
    HashedList<E> pList;
    // Slots are created once and never cleared, so an empty list in a slot is normal. Every scan
    // therefore tests both null and isEmpty.
    if ((pList = pArray[priority]) == null) {
      pArray[priority] = pList = new HashedList<E>();
    }
    // Only the array bounds are tracked. The tree gives its own ends through firstIntKey and
    // lastIntKey.
    if (priority < lowestArrayPriority) {
      lowestArrayPriority = priority;
    }
    if (priority > highestArrayPriority) {
      highestArrayPriority = priority;
    }
    return pList;
  }

  /**
   * Returns the HashedList corresponding to the priority in the tree part
   * and adds elements to the tree part of this priority queue if necessary.
   *
   * @param priority element priority.
   * @return the HashedList corresponding to the priority in the tree part.
   */
  private HashedList<E> addTreeList(int priority) {
    HashedList<E> pList;
    if ((pList = pTree.get(priority)) == null) {
      pTree.put(priority, pList = new HashedList<E>());
    }
    return pList;
  }

  /**
   * Returns the HashedList corresponding to the lowest priority.
   *
   * @return the HashedList corresponding to the lowest priority.
   */
  private HashedList<E> removeFromLowestList() {
    HashedList<E> pList;

    // Check whether lowest priority is in array or tree
    if (lowestArrayPriority <= maxArrayPriority) {
      // it is in the array
      assert(highestArrayPriority >= 0);

      pList = pArray[lowestArrayPriority];
      // Size 1 means the caller's removal will empty this list, so the marker moves on now, while
      // the returned list still holds the element.
      if (pList.size() == 1) {
        while (++lowestArrayPriority <= maxArrayPriority) {
          HashedList<E> l = pArray[lowestArrayPriority];
          if (l != null && !l.isEmpty()) {
            break;
          }
        }
        // An exhausted scan leaves the marker above maxArrayPriority, and the array part counts as
        // empty.
        if (lowestArrayPriority > maxArrayPriority) {
          highestArrayPriority = Integer.MIN_VALUE;
        }
      }
    } else {
      // it is in the tree
      assert(!pTree.isEmpty());

      int lowPriority = pTree.firstIntKey();
      pList = pTree.get(lowPriority);
      // The entry is dropped from the tree before the caller removes its last element; the
      // returned reference stays usable.
      if (pList.size() == 1) {
        pTree.remove(lowPriority);
      }
    }
    return pList;
  }

  /**
   * Returns the HashedList corresponding to the highest priority.
   *
   * @return the HashedList corresponding to the highest priority.
   */
  private HashedList<E> removeFromHighestList() {
    HashedList<E> pList;

    // Check whether highest priority is in array or tree
    if (pTree.size() == 0) {
      // it is in the array
      assert(lowestArrayPriority <= maxArrayPriority && highestArrayPriority >= 0);

      pList = pArray[highestArrayPriority];
      // Mirrors removeFromLowestList: the marker moves down before the caller empties the list,
      // and reaching -1 means the array part is empty.
      if (pList.size() == 1) {
        while (--highestArrayPriority >= 0) {
          HashedList<E> l = pArray[highestArrayPriority];
          if (l != null && !l.isEmpty()) {
            break;
          }
        }
        if (highestArrayPriority < 0) {
          lowestArrayPriority = Integer.MAX_VALUE;
        }
      }
    } else {
      // it is in the tree
      assert(!pTree.isEmpty());

      int highPriority = pTree.lastIntKey();
      pList = pTree.get(highPriority);
      if (pList.size() == 1) {
        pTree.remove(highPriority);
      }
    }
    return pList;
  }

  /**
   * Iterator for an array of HashedLists integer priority queue.
   */
  class ArrayOfHashedListsIntPriorityQueueIterator<T> implements Iterator<E> {

    /**
     * Array index where current iterator is positioned in array part of this 
     * priority queue.
     */
    int currentArrayList;

    /**
     * Current iterator for the tree part of this priority queue.
     */
    Iterator<IntKeyTreeMap.IntKeyTreeEntry<HashedList<E>>> treeElts;

    /**
     * Current iterator for the HashedList part of this priority queue pointed to by
     * the iterator in the array part or the tree part, or null if both
     * parts are empty.
     */
    Iterator<E> listElts;

    /**
     * Constructs an iterator for a list part of the queue (used in the array
     * and the tree part).
     */
    ArrayOfHashedListsIntPriorityQueueIterator() {
      // set-up iterator for array part
      currentArrayList = lowestArrayPriority;

      // set-up iterator for tree part
      treeElts = pTree.iterator();

      // Whenever lowestArrayPriority is at most maxArrayPriority it names a nonempty slot, so this
      // iterator has a first element.
      if (currentArrayList <= maxArrayPriority) {
        // if array part is nonempty, initialize iterator to first element
        // in array part
        listElts = pArray[currentArrayList].iterator();
      } else if (treeElts.hasNext()) {
        // array part is empty, initialize iterator to first element of tree part
        listElts = treeElts.next().getValue().iterator();
      } else {
        listElts = null;
      }
    }

    /**
     * Returns true if the iteration has more elements.
     *
     * @return true if the iteration has more elements; false otherwise.
     */
    public boolean hasNext() {
      if (listElts == null) {
        return false;
      } else {
        return listElts.hasNext();
      }
    }

    /**
     * Returns the next element in the iteration.
     *
     * @return the next element in the iteration.
     * @throws java.util.NoSuchElementException if the iteration has no more elements.
     */
    public E next() throws NoSuchElementException {
      if (listElts == null) {
        throw new NoSuchElementException();
      }
      E result = listElts.next();
      // Once the current list is spent, the iterator moves to the next list before returning, so
      // hasNext answers for that list.
      if (listElts.hasNext()) {
        return result;
      }
      // no more elements in current array or tree list to iterate through

      // try to continue through array part
      if (currentArrayList < maxArrayPriority) {

        // find a next nonempty list
        HashedList<E> pList = null;
        // Array slots are visited in ascending order. After a failed scan currentArrayList exceeds
        // maxArrayPriority, so later calls go straight to the tree.
        while (++currentArrayList <= maxArrayPriority) {
          pList = pArray[currentArrayList];
          if (pList != null && !pList.isEmpty()) {
            break;
          }
        }

        if (currentArrayList <= maxArrayPriority) {
          // found new nonempty list in array, then prepare iterator to iterate through it
          listElts = pList.iterator();
          return result;
        }
      }

      // try to continue through tree part
      if (treeElts.hasNext()) {
        // Tree lists are never empty. When the tree runs out, the spent iterator is kept and
        // hasNext turns false.
        listElts = treeElts.next().getValue().iterator();
      }
      return result;
    }

    /**
     * Removes from the underlying collection the last element returned by the 
     * iterator.
     */
    public void remove() {
      // Removing through the iterator would leave size and the priority markers unchanged.
      throw new UnsupportedOperationException();
    }

  }
}
