/*
 * Stand-in for fresco-helper's IResult (not served): hears the result of a load.
 */
package com.facebook.fresco.helper.listener;

public interface IResult<T> {
    void onResult(T result);
}
