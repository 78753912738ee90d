package org.dordabex.framework.dataModel;

import java.util.LinkedList;

/**
 * A thread-safe first-in first-out queue of work items: getWork waits
 * until an item is there.
 */
public class WorkQueue
{
    private LinkedList m_queue = new LinkedList();

    public synchronized void addWork(Object work)
    {
        m_queue.addLast(work);
        // Every waiting getWork wakes up. Each one rechecks the queue in its loop, so only one of
        // them takes the item.
        notifyAll();
    }

    public synchronized Object getWork()
        throws InterruptedException
    {
        // A loop rather than an if, because a woken thread may find the item already taken, or may
        // wake without notify.
        while (m_queue.isEmpty()) {
            wait();
        }
        return m_queue.removeFirst();
    }

    public synchronized int size()
    {
        return m_queue.size();
    }

    public synchronized void clear()
    {
        m_queue.clear();
    }
}
