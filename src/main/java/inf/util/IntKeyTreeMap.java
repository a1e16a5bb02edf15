package inf.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * An {@code IntKeyMap} that keeps its keys sorted, in a {@code TreeMap}.
 *
 * @param <E> the type of values in this map.
 */
public class IntKeyTreeMap<E> extends TreeMap<Integer,E> implements IntKeyMap<E>
{
    /**
     * An entry of an {@code IntKeyTreeMap}; setting its value writes through
     * to the map.
     *
     * @param <E> the type of values referred to by this entry.
     */
    public static class IntKeyTreeEntry<E> implements IntKeyMap.IntKeyEntry<E>
    {
        private Map.Entry<Integer,E> entry;

        IntKeyTreeEntry(Map.Entry<Integer,E> entry)
        {
            this.entry = entry;
        }

        public int getIntKey()
        {
            return entry.getKey();
        }

        public Integer getKey()
        {
            return entry.getKey();
        }

        public E getValue()
        {
            return entry.getValue();
        }

        public E setValue(E value)
        {
            return entry.setValue(value);
        }
    }

    public E put(int key, E value)
    {
        return put(Integer.valueOf(key), value);
    }

    public boolean containsKey(int key)
    {
        return containsKey(Integer.valueOf(key));
    }

    public E get(int key)
    {
        return get(Integer.valueOf(key));
    }

    public E remove(int key)
    {
        return remove(Integer.valueOf(key));
    }

    /**
     * Returns the lowest key.
     *
     * @throws java.util.NoSuchElementException if the map is empty.
     */
    public int firstIntKey()
    {
        return firstKey();
    }

    /**
     * Returns the highest key.
     *
     * @throws java.util.NoSuchElementException if the map is empty.
     */
    public int lastIntKey()
    {
        return lastKey();
    }

    /**
     * Returns an iterator over the entries in ascending key order.
     */
    public Iterator<IntKeyTreeEntry<E>> iterator()
    {
        final Iterator<Map.Entry<Integer,E>> entries = entrySet().iterator();
        return new Iterator<IntKeyTreeEntry<E>>()
        {
            public boolean hasNext()
            {
                return entries.hasNext();
            }

            public IntKeyTreeEntry<E> next()
            {
                return new IntKeyTreeEntry<E>(entries.next());
            }
        };
    }
}
