package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.freepascal.rtl.TObject;

/**
 * A resource guarded by a write lock, which the thread holding it may take again.
 */
public class TElSharedResource extends TObject
{
	protected ReentrantReadWriteLock FLock = new ReentrantReadWriteLock();

	public void waitToWrite()
	{
		FLock.writeLock().lock();
	}

	/**
	 * Releases the lock taken last.
	 */
	public void done()
	{
		FLock.writeLock().unlock();
	}
}
