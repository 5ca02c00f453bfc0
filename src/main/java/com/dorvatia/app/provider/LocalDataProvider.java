package com.dorvatia.app.provider;

/**
 * A interface for loading and saving data in local storage
 *
 * @param <K> the Key used for the query method
 * @param <T> the type of data we are loading
 */
public interface LocalDataProvider<K, T> {

    public T query(K key);

    public boolean insert(T object);

    /**
     * Returns a count, not a flag; each implementation defines its meaning.
     */
    public int update(T object);

    public boolean delete(T object);

}
