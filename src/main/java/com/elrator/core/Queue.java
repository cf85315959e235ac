/*
 * Declares standard queue insert, inspect and remove operations on top of Collection.
 */
package com.elrator.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {
    @Override
    boolean add(E object);

    E element();

    boolean offer(E object);

    E peek();

    E poll();

    E remove();
}
