// Stand-in for the maker's mutable holder, used as an out parameter.
package com.garralin.adf.gis.basic;

public class RefObject<T> {

    private T value;

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
