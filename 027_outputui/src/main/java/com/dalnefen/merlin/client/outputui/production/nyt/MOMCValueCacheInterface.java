/*
 * Contract for keyed field value caches whose contents are saved by flush.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

interface MOMCValueCacheInterface {
    public Object get(String key);

    public void put(String key, Object value);

    public void flush() throws Exception;
}
