/*
 * Stand-in for the overheat listener interface of the Sony device helper.
 */
package com.sonyericsson.a.a;

public interface b {
    void a();
}
