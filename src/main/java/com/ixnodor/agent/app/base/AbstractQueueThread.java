/*
 * Worker over a caller-supplied deque whose zero cycle interval makes the default loop call
 * process again with no added wait.
 */
package com.ixnodor.agent.app.base;

import java.util.concurrent.LinkedBlockingDeque;

public abstract class AbstractQueueThread<T> extends AbstractBaseThread {
    protected LinkedBlockingDeque<T> blockingDeque;

    public AbstractQueueThread(String name, LinkedBlockingDeque<T> blockingDeque) {
        super(name);
        this.blockingDeque = blockingDeque;
    }

    public long getCycleInterval() {
        return 0;
    }
}
