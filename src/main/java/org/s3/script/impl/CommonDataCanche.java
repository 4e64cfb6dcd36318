/*
 * Caches strings per JSONObject and per name. A list guarded by its own read/write lock holds one
 * entry for each JSON object, found by identity, and each entry owns an LRU map from names to
 * values. Lookups search the list under the read lock, while adding and removing entries take the
 * write lock. The per-object map is used after the list lock is released.
 */
package org.s3.script.impl;

import org.brilelia.utils.LRUMap_ReadWriteLock;
import org.brilelia.utils.json.JSONObject;
import org.brilelia.utils.readWriteList;

public class CommonDataCanche {
	private class PrvCommonData{
		
		private Object fData;
		private LRUMap_ReadWriteLock<String,String> fCanche;
		
		private PrvCommonData( Object aData ){
			fData = aData;
			fCanche = new LRUMap_ReadWriteLock<String,String>(  );
		}
		
	}
	
	private readWriteList<PrvCommonData> fList = new readWriteList<PrvCommonData>();
	
	public final void clearCommonDataCanche( JSONObject aData ){
		if(aData==null) return;
		fList.getLock().writeLock().lock();
		try{
			for(int i=0;i<fList.size();i++){
				PrvCommonData fItem = fList.get(i);
				// Matching uses ==, so two distinct objects with equal content get separate
				// entries.
				if( (fItem!=null) && (fItem.fData==aData) ){
					fList.remove(i);
					break;
				}
			}
		}finally{
			fList.getLock().writeLock().unlock();
		}
	}
	
	public final void putCommonDataByCanche(JSONObject aData,String aName,String aValue){
		if(aData==null) return;
		PrvCommonData fCurrent = null;
		fList.getLock().writeLock().lock();
		try{
			for( PrvCommonData fItem : fList ){
				if( (fItem!=null) && (fItem.fData==aData) ){
					fCurrent = fItem;
					break;
				}
			}
			// Search and add happen under the same write lock, so one JSON object never gets two
			// entries.
			if( fCurrent==null ){
				fCurrent = new PrvCommonData(aData);
				fList.add(fCurrent);
			}
		}finally{
			fList.getLock().writeLock().unlock();
		}
		fCurrent.fCanche.put(aName,aValue);
	}
	
	
	/**
	 * Returns null for null data or an object with no entry; otherwise it returns whatever the
	 * entry's map gives for the name.
	 */
	public final String getCommonDataByCanche(JSONObject aData,String aName){
		if(aData==null) return null;
		PrvCommonData fCurrent = null;
		fList.getLock().readLock().lock();
		try{
			for( PrvCommonData fItem : fList ){
				if( (fItem!=null) && (fItem.fData==aData) ){
					fCurrent = fItem;
					break;
				}
			}
		}finally{
			fList.getLock().readLock().unlock();
		}
		if( fCurrent==null ) return null;
		return fCurrent.fCanche.get(aName);
	}
	
}
