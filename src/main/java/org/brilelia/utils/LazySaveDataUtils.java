/*
 * Defers saving of registered ILazySave objects. putLazySaveData adds each object once to a shared
 * list and wakes a background operator. On each run, the operator saves the objects whose lazy
 * time has elapsed since they were first put, unregisters them and calls onEnd. directExec saves
 * everything at once and ignores the delay. All state lives in one static instance created when
 * the class loads.
 */
package org.brilelia.utils;

import com.seeyon.ctp.util.concurrent.BackgroundExecutor;
import com.seeyon.ctp.util.concurrent.BackgroundOperatorInActiveWait;
import com.seeyon.ctp.util.concurrent.RunnableEnd;

import java.io.IOException;

public class LazySaveDataUtils
{
	public static interface ILazySave
	{
		long getLazyTime();
		void saveData() throws IOException;
		void onEnd() throws IOException;
	}
	private class TLazySaveitem
	{
		private long fPutTime;
		private ILazySave fSaveObj;
		private volatile boolean fSaving;
		/**
		 * Returns false when the save is not yet due (for example, put at t with a lazy time of
		 * 5000 ms and checked before t+5000) and also when saveData throws. In both cases the item
		 * stays in the list and is tried again on a later run.
		 */
		public boolean doSaveData()
		{
			try
			{
				if(((fPutTime + fSaveObj.getLazyTime()) > System.currentTimeMillis())) return false;
				fSaving = true;
				fSaveObj.saveData();
				return true;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				fSaving = false;
				return false;
			}
		}
	}
	private class TExecThread implements RunnableEnd
	{
		private BackgroundOperatorInActiveWait fOperator;
		public TExecThread()
		{
			fOperator = BackgroundExecutor.executeBackgroundExecutorInActiveWait("LazySaveData-Thread", 60000L, 1000L, this);
		}
		/**
		 * Works on a snapshot array so that items can be removed from the list inside the loop;
		 * null slots are skipped. onEnd runs only after a successful save.
		 */
		private void saveListData()
		{
			int fLen = fLazySaveList.size();
			if(fLen <= 0) return;
			TLazySaveitem[] fItemArray = new TLazySaveitem[fLen];
			fItemArray = fLazySaveList.toArray(fItemArray);
			for(TLazySaveitem fItem : fItemArray)
			{
				if(fItem == null) continue;
				if(fItem.doSaveData())
				{
					fLazySaveList.remove(fItem);
					try
					{
						fItem.fSaveObj.onEnd();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		public void run()
		{
			saveListData();
		}
		/**
		 * The operator's end callback makes one last pass, which still saves only the items that
		 * are due.
		 */
		@Override
		public void onEnd()
		{
			saveListData();
		}
	}

	/**
	 * Declared before fThread so the list already exists when the operator that reads it is
	 * started.
	 */
	private readWriteList<TLazySaveitem> fLazySaveList = new readWriteList<TLazySaveitem>();
	private TExecThread fThread = new TExecThread();
	private LazySaveDataUtils()
	{
	}
	/**
	 * Takes and clears the list in one locked step, then saves every item regardless of its delay. Failures are printed
	 * and dropped, and onEnd is not called.
	 */
	private void directDo()
	{
		int fLen = fLazySaveList.size();
		TLazySaveitem[] fItemArray = new TLazySaveitem[fLen];
		fItemArray = fLazySaveList.exportAndClear().toArray(fItemArray);
		for(TLazySaveitem fItem : fItemArray)
		{
			if(fItem == null) continue;
			try
			{
				fItem.fSaveObj.saveData();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Searches by identity under the list's write lock, so the check and the add form one step and
	 * an object is never listed twice, except once more while its save is running, so that changes
	 * made after the save began are saved again.
	 */
	private TLazySaveitem findOrNew(ILazySave aLazySave)
	{
		fLazySaveList.getLock().writeLock().lock();
		try
		{
			TLazySaveitem fFindItem = null;
			for(TLazySaveitem fItem : fLazySaveList)
			{
				if(fItem == null) continue;
				if(fItem.fSaveObj == aLazySave && !fItem.fSaving)
				{
					fFindItem = fItem;
					break;	
				}
			}
			// fPutTime is set only when the item is created, so putting the same object again does
			// not push its save back.
			if(fFindItem == null)
			{
				fFindItem = new TLazySaveitem();
				fFindItem.fPutTime = System.currentTimeMillis();
				fFindItem.fSaveObj = aLazySave;
				fLazySaveList.add(fFindItem);
			}
			return fFindItem;
		}
		finally
		{
			fLazySaveList.getLock().writeLock().unlock();
		}
	}
	private static LazySaveDataUtils fInstance = new LazySaveDataUtils();
	public static void putLazySaveData(ILazySave aLazySave)
	{
		if(aLazySave == null) return;
		fInstance.findOrNew(aLazySave);
		fInstance.fThread.fOperator.notifyInactiveWait();
	}
	public static final void directExec()
	{
		fInstance.directDo();
	}
}
