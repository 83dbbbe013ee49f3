/*
 * Declares the callback that reports when a store operation finishes, with its status and item
 * count.
 */
package com.calteto.symposium.service;

import com.calteto.symposium.datatypes.Status;

public interface StoreDataListener {
    public void onFinishStore(String action, Status status, int items);
}
