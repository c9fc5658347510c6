/*
 * Generic one-method callback delivering a result of type T; it extends Serializable.
 */
package com.weldalor.readmi.listener;

import java.io.Serializable;

public interface ResultCallback<T> extends Serializable {

    void onResult(T t);
}
