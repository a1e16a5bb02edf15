package inf.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A hash table and linked list implementation of the {@code List} interface,
 * such that no two elements are allowed to be equal. The iterator has a
 * {@code remove()} and an optional
 * {@code add()} operation. Index-based access is not supported. This
 * implementation is not synchronized.
 *
 * 
 * @param <E> the type of elements in this linked list.
 */
public class HashedList<E> implements Cloneable, List<E>,
                                      Iterable<E> 
{
    /**
    * The size of the hash map used to store the positional information.
    */
    private static final int defaultHashMapSize = 11;

    /**
     * The dummy header entry of the linked list.
     */
    private HashedListEntry<E> header = new HashedListEntry<E>(null,null,null); 

    /**
     * The map storing the positions in the linked list of the elements.
     */
    private Map<E,HashedListEntry<E>> entries = 
        new HashMap<E,HashedListEntry<E>>(defaultHashMapSize);

    /**
     * The current size of the {@code HashedList}.
     */
    private int size = 0;

    /**
     * The number of times this {@code HashedList} has been <i>structurally</i>
     * modified.  Structural modifications are those that change the size of
     * the list, or otherwise perturb it in such a fashion that iterations in
     * progress may yield incorrect results.
     */
    private int modCount = 0;
     
     /**
     * Constructs a {@code HashedList} with no elements.
     */
    public HashedList()
    {
        // The header is a sentinel and the list is circular through it. An empty list therefore
        // links the header to itself, and no link is ever null.
        header.next = header.previous = header;
    }
    
    /**
     * Constructs a {@code HashedList} with the same elements as the specified
     * {@code elements}.
     *
     * @param elements  a {@code Collection} containing elements to be placed
     *                  in this list.
     */
    public HashedList(Collection<? extends E> elements)
    {
        this();
        assert elements != null;
        addAll(elements);
    }
    
    /**
     *
     * Constructs a {@code HashedList} with the same elements as the specified
     * {@code elements}.
     *
     * @param elements  an array of objects to be stored in this list.  
     */
    public HashedList(E ... elements)
    {
        this();
        assert elements != null;
        for (E elti : elements) addLast(elti);
    }
    
    /**
     * Returns a (shallow) copy of this {@code HashedList} instance.  The
     * elements themselves are not copied.
     * 
     * @return a fresh {@code HashedList} with the same elements as this.
     */
    public HashedList<E> clone()
    {
        HashedList<E> clone = new HashedList<E>();
        // Past twice the default size, the map is presized so copying does not rehash; 40 elements
        // give an initial capacity of 61.
        if (size >= 22)
        {
            clone.entries = new HashMap<E,HashedListEntry<E>>(size * 3/2 + 1);
        }
        for (HashedListEntry<E> ei = header.next; ei != header; ei = ei.next)
        {
            // Inserting before the clone's header appends, so order is preserved.
            clone.addBefore(ei.element, clone.header);
        }
        return clone;
    }
    
    // -- Collection<E> methods --------------------------------------------

    /**
     * {@code Collection} docs.
     */
    public boolean add(E elt)
    {
        // Always true; a duplicate throws IllegalArgumentException from addBefore instead of
        // returning false.
        addLast(elt);
        return true;
    }
     /**
     * {@code Collection} docs.
     */
    public boolean addAll(Collection<? extends E> elements)
    {
        assert elements != null;
        // If a duplicate throws, the elements added before it stay in the list.
        for (E elti : elements) addLast(elti);
        return true;
    }

    /**
     * {@code Collection} docs.
     */
    public boolean isEmpty()
    {
        if (size == 0) return true;
        else return false;
    }

    /**
     * {@code Collection} docs.
     */
    public int size()
    {
        return size;
    }
    
    /**
     * {@code Collection} docs.
     */
    public boolean contains(Object elt)
    {
        assert elt != null;
        // Membership is a hash lookup, not a scan of the list.
        return entries.containsKey(elt);
    }
    
    /**
     * {@code Collection} docs.
     */
    public boolean containsAll(Collection<?> elements)
    {
        assert elements != null;
        for (Object elti : elements)
        {
            assert elti != null;
            if (!entries.containsKey(elti)) return false;
        }
        return true;
    }
    
    /**
     * {@code Collection} docs.
     */
    public Object[] toArray()
    {
        Object result[] = new Object[size];
        int i = 0;
        for (HashedListEntry<E> e = this.header.next; e != this.header;
             e = e.next) result[i++] = e.element;
        return result;
    }
    
    /**
     * {@code Collection} docs.
     */
    public <T> T[] toArray(T[] a)
    {
        assert a != null;
        if (a.length < size)
            a = (T[])Array.newInstance(a.getClass().getComponentType(), 
                                                                       size);
        int i = 0; Object[] result = a;
        for (HashedListEntry e = this.header.next; e != this.header;
             e = e.next) result[i++] = e.element;
        
        // A null just past the last element marks the end when the caller's array is larger, as
        // Collection.toArray specifies.
        if (a.length > size) a[size] = null;
        
        return a;
    }
    
    /**
     * {@code Collection} docs.
     */
    public void clear()
    {
        if (size != 0)
        {
            header.next = header.previous = header;
            entries.clear();
            // Clearing an already empty list is not counted as a structural change, so open
            // iterators stay valid.
            modCount++;
            size = 0;
        }
    }
    
    /**
     * {@code Collection} docs.
     */
    public boolean remove(Object elt)
    {
        assert elt != null;
        HashedListEntry<E> entry = entries.get(elt);
        if (entry == null) return false;
        remove(entry);
        return true;
    }
    
    /**
     * {@code Collection} docs.
     */
    public boolean removeAll(Collection<?> elements)
    {
        assert elements != null;
        int initialModCount = modCount;
        for (Object elti : elements)
        {
            assert elti != null;
            HashedListEntry<E> entry = entries.get(elti);
            if (entry != null) remove(entry);
        }
        // modCount changes once per removal, so any change means at least one element went.
        if (initialModCount != modCount) return true;
        else return false;
    }
    
    /**
     * {@code Collection} docs.
     */
    public boolean retainAll(Collection<?> elements)
    {
        assert elements != null;
        int initialModCount = modCount;
        for (HashedListEntry<E> ei = header.next; ei != header; ei = ei.next)
        {
            if (!elements.contains(ei.element))
            {
                // remove leaves ei.next intact, so the loop can still step past the unlinked
                // entry.
                remove(ei);
            }
        }
        if (initialModCount != modCount) return true;
        else return false;
    }

    // -- List<E> methods --------------------------------------------------

    public void add(int index, E element)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public boolean addAll(int index, Collection<? extends E> c)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public E set(int index, E element)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public int indexOf(Object o)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public int lastIndexOf(Object o)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public E get(int index)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public ListIterator<E> listIterator()
    {
        return new HashedListItr<E>();
    }
    public ListIterator<E> listIterator(int index)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public List<E> subList(int fromIndex, int toIndex)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    public E remove(int index)
    {
        throw new UnsupportedOperationException("Index-based access to "
                                               +"HashedList not supported.");
    }
    

    // -- Iterable<E> methods ----------------------------------------------
    
    /**
     * {@code Iterable<E>} docs.
     */
    public Iterator<E> iterator()
    {
        return new HashedListItr<E>();
    }
    
    // -- public: very thin wrapper around addBefore() and remove() --------
    
    /**
     * Appends the specified {@code elt} to the front of this list.
     *
     * @param elt the element to add.
     */
    public void addFirst(E elt)
    {
        this.addBefore(elt,header.next);
    }
    
    /**
     * Appends the specified {@code elt} to the end of this list.
     *
     * @param elt the element to add.
     */
    public void addLast(E elt)
    {
        this.addBefore(elt,header);
    }
    
    /**
     * Returns the element at the front of this list.  This is the element
     * that would be removed by a call to {@code removeFirst}.
     *
     * @return the first element of this list.
     * @throws NoSuchElementException if the list is empty.
     */
    public E getFirst()
    {
        if (size == 0) throw new NoSuchElementException();
        return this.header.next.element;
    }
    
    /**
     * Returns the element at the end of this list.  This is the element
     * that would be removed by a call to {@code removeLast}.
     *
     * @return the last element of this list.
     * @throws NoSuchElementException if the list is empty.
     */
    public E getLast()
    {
        if (size == 0) throw new NoSuchElementException();
        return this.header.previous.element;
    }
    
    /**
     * Removes and returns the element at the front of this list.
     *
     * @return the first element of this list.
     * @throws NoSuchElementException if the list is empty.
     */
    public E removeFirst()
    {
        if (size == 0) throw new NoSuchElementException();
        E first = this.header.next.element;
        this.remove(this.header.next);
        return first;
    }
    
    /**
     * Removes and returns the element at the end of this list.
     *
     * @return the last element of this list.
     * @throws NoSuchElementException if the list is empty.
     */
    public E removeLast()
    {
        if (size == 0) throw new NoSuchElementException();
        E last = this.header.previous.element;
        this.remove(this.header.previous);
        return last;
    }
     
    // -- Object methods ---------------------------------------------------
    
    /**
     * {@code Object} docs.
     */
    public boolean equals(Object o)
    {
        // Against another List the comparison is ordered; against other collections only size and
        // membership count.
        if (o instanceof List) return equals((List)o);
        if (!(o instanceof Collection)) return false;
        Collection c = (Collection)o;
        if (c.size() != size) return false;
        for (Object ei : c)
        {
            if (ei == null || !this.contains(ei)) return false;
        }
        return true;
    }
    
    /**
     * {@code List} docs.
     */
    public boolean equals(List<E> list)
    {
        assert list != null;
        if (list == this) return true;
        if (list.size() != this.size) return false;
        Iterator<E> otheri = list.iterator();
        for (HashedListEntry<E> ei = this.header.next; ei != this.header;
        ei = ei.next)
        {
            // Sizes are equal, so otheri cannot run out first.
            if (!ei.element.equals(otheri.next())) return false;
        }
        return true;
    }
        
    /**
     * {@code Object} docs.
     */
    public int hashCode()
    {
        int result = 1;
        for (HashedListEntry<E> ei = this.header.next; ei != this.header;
        ei = ei.next)
        {
            // The List formula, so that lists equal by equals hash alike. Overflow wraps silently.
            result = 31 * result + ei.element.hashCode();
        }
        return result;
    }
    
    /**
     * {@code Object} docs.
     */
    public String toString()
    {
        String result = "(";
        HashedListEntry<E> ei = this.header.next;
        if (ei != this.header)
        {
            result += ei.element.toString();
            ei = ei.next;
        }
        while (ei != this.header)
        {
            result += ' ';
            result += ei.element.toString();
            ei = ei.next;
        }
        return result+')';
    }

    
    // -- private/protected -----------------------------------------------------

    /**
     * Inserts an element {@code elt} before the specified {@code entry}.
     *
     * @param elt   the element to be inserted.
     * @param entry the entry before which the new element is to be
     *              inserted.
     */
    private void addBefore(E elt, HashedListEntry<E> entry)
    {
        assert elt != null;
        // The new entry already points at its neighbours. They are relinked to it only after the
        // map put shows the element is new, so the chain never holds a duplicate.
        HashedListEntry<E> newHashedListEntry =
            new HashedListEntry<E>(elt, entry, entry.previous);
        HashedListEntry<E> oldEntry = entries.put(elt,newHashedListEntry);
        if (oldEntry != null)
        {
            // The element keeps its entry in the list, so the map goes back to it.
            entries.put(elt,oldEntry);
            throw new
                IllegalArgumentException("Attempt to add same element twice "
                                        +"to HashedList!");
        }
        newHashedListEntry.previous.next = newHashedListEntry;
        newHashedListEntry.next.previous = newHashedListEntry;
        size++;
        modCount++;
    }

    /**
     * Removes an {@code entry} from this list.
     *
     * @param entry the entry to be removed.
     */
    private void remove(HashedListEntry<E> entry)
    {
        // The removed entry keeps its own next and previous, which iterators and retainAll use to
        // move past it.
        entry.previous.next = entry.next;
        entry.next.previous = entry.previous;
        entries.remove(entry.element);
        size--;
        modCount++;
    }
    
    private static class HashedListEntry<E>
    {
        
        // -- instance variables -------------------------------------------
        
        E element;
        HashedListEntry<E> next;
        HashedListEntry<E> previous;

        // -- constructor --------------------------------------------------

        HashedListEntry(E element, HashedListEntry<E> next,
                    HashedListEntry<E> previous)
        {
            this.element = element;
            this.next = next;
            this.previous = previous;
        }
    }

    private class HashedListItr<T> implements ListIterator<E>
    {
        
        /**
         * next is the entry the next call to next() returns. nextIndex counts the elements before
         * it, and hasNext() compares it with size rather than testing for the header.
         */
        private HashedListEntry<E> lastReturned = null;
        private HashedListEntry<E> next = header.next;
        private int nextIndex = 0;
        /**
         * Taken at creation; any structural change not made through this iterator makes its later
         * calls throw ConcurrentModificationException.
         */
        private int expectedModCount = modCount;

        private HashedListItr()
        {
        }

        public boolean hasNext()
        {
            if (nextIndex < size) return true;
            else return false;
        }

        public E next()
        {
            checkForComodification();           
            if (nextIndex == size) throw new NoSuchElementException();
            lastReturned = next;
            next = next.next; 
            nextIndex++;
            return lastReturned.element; 
        }
       

        public boolean hasPrevious()
        {
            if (nextIndex != 0) return true;
            else return false;
        }

        public E previous()
        {
            checkForComodification();
            if (nextIndex == 0) throw new NoSuchElementException();
            // After previous(), next and lastReturned are the same entry; remove() uses this to
            // tell which direction was last taken.
            lastReturned = next = next.previous; 
            nextIndex--;
            return lastReturned.element;
        }

        public int nextIndex()
        {
            return nextIndex;
        }

        public int previousIndex()
        {
            return nextIndex - 1;
        }

        public void remove()
        {
            checkForComodification();
            if (lastReturned == null) throw new IllegalStateException();
            HashedList.this.remove(lastReturned);
            // After previous(), the cursor moves past the removed entry. After next(), the entry
            // was before the cursor, so the index drops by one.
            if (next == lastReturned) next = lastReturned.next;
            else nextIndex--;
            // A second remove() or a set() now throws until the cursor moves again.
            lastReturned = null;
            // Accounts for this iterator's own change, so only other iterators fail.
            expectedModCount++;
        }
        
        public void set(E o)
        {
            checkForComodification();
            if (lastReturned == null) throw new IllegalStateException();
            // The old key goes first so that setting an element equal to itself passes the
            // duplicate check. On a real duplicate the old mapping is restored before throwing.
            // Links do not change, so modCount is left alone.
            entries.remove(lastReturned.element);
            if (entries.containsKey(o))
            {
                entries.put(lastReturned.element,lastReturned);
                throw new IllegalArgumentException(
                                        "Attempt to add same element twice "
                                            +"to HashedList!");
            }
            lastReturned.element = o;
            entries.put(o,lastReturned);
        }

    
        public void add(E o)
        {
            checkForComodification();
            // Checked here so a duplicate throws before addBefore touches the map.
            if (entries.containsKey(o))
            {
                throw new IllegalArgumentException(
                                        "Attempt to add same element twice "
                                            +"to HashedList!");
            }
            lastReturned = null;
            // Inserted before the cursor: a following next() is unaffected, and previous() would
            // return the new element.
            HashedList.this.addBefore(o, next);
            nextIndex++;
            expectedModCount++;
        }

        private final void checkForComodification()
        {
            if (modCount != expectedModCount) throw
                                                  new ConcurrentModificationException();
        }
    }           
}
