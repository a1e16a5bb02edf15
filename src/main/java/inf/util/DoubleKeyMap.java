package inf.util;

import java.util.Map;

/**
 * A map from {@code double} keys to objects that extends {@code
 * Map<Double,E>} so that {@code double} key access can happen without
 * auto-boxing and unboxing overheads.
 */
public interface DoubleKeyMap<E> extends Map<Double,E>
{
    // Note that itereators over keySet() and entrySet() will still use
    // Double and DoubleKeyEntry.
    
    /**
     * Specifies a double-keyed extension to {@code Entry<K,V>}.
     *
     * @param <E> the type of values referred to by this entry.
     */
    public interface DoubleKeyEntry<E> extends Map.Entry<Double,E>
    {
        /**
         * Returns the key.
         *
         * @return the key corresponding to this entry.
         */
        public double getDoubleKey();
    }
    
    /**
     * Maps the specified key to the specified value.
     *
     * @param key       the key.
     * @param value     the value.
     * @return          the previous value for {@code key}, or {@code null}.
     */
    public E put(double key, E value);
    
    /**
     * Indicates whether the map contains a value for the specified key.
     *
     * @param key       the key.
     * @return          {@code true} if the key exists in the map, {@code false}
     *                  otherwise.
     */
    public boolean containsKey(double key);
    
    /**
     * Returns the value to which the specified key is mapped, or {@code null}
     * if the map contains no corresponding entry.
     * 
     * @param key       the key.
     * @return          the value for this key, or {@code null}.
     */
    public E get(double key);

    /**
     * Removes the entry for the specified key from the map.
     * 
     * @param key       the key.
     * @return          the removed value if it exists, {@code null} otherwise. 
     */
    public E remove(double key);
}
