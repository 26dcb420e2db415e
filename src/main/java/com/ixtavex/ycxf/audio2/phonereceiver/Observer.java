/*
 * Single-method callback for events of type T; implementations must be Serializable.
 */
package com.ixtavex.ycxf.audio2.phonereceiver;

import java.io.Serializable;

public interface Observer<T>  extends Serializable{

    public void onEvent(T t);
}
