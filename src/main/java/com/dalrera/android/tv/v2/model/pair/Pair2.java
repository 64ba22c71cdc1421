/*
 * Holds two values of independent types, set by the constructor and read through getters.
 */
package com.dalrera.android.tv.v2.model.pair;

public class Pair2<T1, T2> {

    T1 first;
    T2 second;

    public Pair2(T1 first, T2 second){
        this.first = first;
        this.second = second;
    }

    public T1 getFirst() {
        return first;
    }

    public T2 getSecond() {
        return second;
    }
}
