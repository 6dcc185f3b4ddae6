/*
 * Runnable that runs the store's scan of recorded file rows once it is taken off the service
 * queue.
 */
package cn.sybedor.android.kss;

class CheckFileInfosTask implements Runnable {
	final FileStoreInfos store;
	
	CheckFileInfosTask(FileStoreInfos store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		store.checkFileInfos2();
	}
}
