package unnamed;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LockExtensionsKt {

    @InlineOnly
    public static final <T> T withLock(Lock lock, LockAction<? extends T> action) {
        lock.lock();
        try {
            return action.invoke();
        } finally {
            lock.unlock();
        }
    }

    @InlineOnly
    public static final <T> T withReadLock(ReentrantReadWriteLock lock, LockAction<? extends T> action) {
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();
        try {
            return action.invoke();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 释放当前线程持有的读锁后获取写锁, 结束后恢复读锁
     */
    @InlineOnly
    public static final <T> T withUpgradedWriteLock(ReentrantReadWriteLock lock, LockAction<? extends T> action) {
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        // Read holds are released only when this thread holds no write lock. Asking for the write
        // lock while still reading would block forever.
        int readCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;

        for (int i = 0; i < readCount; i++) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        // Other writers can run between dropping the read holds and taking the write lock, so
        // anything read earlier may be stale.
        writeLock.lock();

        try {
            return action.invoke();
        } finally {
            // The read holds are restored before the write lock is released, so the thread is
            // never left without a lock.
            for (int i = 0; i < readCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }
}
