package com.dalnefen.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * MOCache represents a general purpose cache for small-size data.
 * Each cache contains objects associated by a key value.
 * When the cache is full, the oldest entries are pruned automatically.
 * Individual keys may be removed explicitly.
 * 
 */
public class MOCache {
  public MOCache() { _init(DEFAULT_CACHE_SIZE); }
  public MOCache(int maxSize) { _init(maxSize); }

  public int getMaximumSize() { return _maxSize; }

  public void setMaximumSize(int newSize) {
    if (newSize != _maxSize) {
      if (newSize < _maxSize) {
        pruneCacheToSize(newSize);
      }
      _maxSize = newSize;
    }
  }
  
  public void clear() {
    _cacheOrder.clear();
    _cacheIndex.clear();
  }
  
  public int size() { return _cacheOrder.size(); }
  
  public Object get(Object key) {
    return _cacheIndex.get(key);
  }
  
  public void put(Object key, Object value) {
    if (key != null && value != null) {
      int maxSize = getMaximumSize();
      // Pruning keeps size below the maximum: with the default 20, a put never leaves more than 19
      // entries.
      if (size() + 1 >= maxSize) {
        pruneCacheToSize(maxSize - 1);
      }
      // Putting an existing key appends it to the order list again, so the key appears twice while
      // the map keeps one value.
      _cacheOrder.add(key);
      _cacheIndex.put(key, value);
    }
  }
  
  public void remove(Object key) {
    if (key != null) {
      _cacheOrder.remove(key);
      _cacheIndex.remove(key);
    }
  }
  
  protected void pruneCacheToSize(int size) {
    if (size < 0) {
      size = 0;
    }
    while (size() > size) {
      removeOldest();
    }
  }
  
  protected void removeOldest() {
    // Order is insertion order, not access order; get does not refresh an entry.
    Object key = _cacheOrder.get(0);
    _cacheOrder.remove(0);
    _cacheIndex.remove(key);
  }
  
  private void _init(int maxSize) { _maxSize = maxSize; }
  
  private List _cacheOrder = new LinkedList();
  private Map _cacheIndex = new HashMap();
  private int _maxSize;
  
  public static final int DEFAULT_CACHE_SIZE = 20;
}
