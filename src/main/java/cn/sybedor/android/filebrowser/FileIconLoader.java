/*
 * Worker thread that fills icons for the pending requests of its owning IconLoader. requestLoad
 * builds a handler on this thread's looper the first time and posts message 0, so start() must
 * already have run. handleMessage walks every request, claims each cached holder in state 0 by
 * setting state 1, loads a media thumbnail or an APK icon, and marks the holder 2. After the pass
 * it sends message 2 to the owner's handler.
 */
package cn.sybedor.android.filebrowser;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;

import cn.sybedor.android.utils.AppUtils;
import com.sybedor.log.Logger;

import java.util.Collection;

class FileIconLoader extends HandlerThread implements android.os.Handler.Callback{
	
	final IconLoader owner;
	private Handler handler;
	
    public FileIconLoader(IconLoader owner){
    	super("FileIconLoader");
    	this.owner = owner;
    }
    private Bitmap loadImageThumb(long imageId) {
        return MediaStore.Images.Thumbnails.getThumbnail(
                        owner.context.getContentResolver(), imageId,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }
    
    private Bitmap loadVideoThumb(long videoId) {
        return MediaStore.Video.Thumbnails.getThumbnail(
                owner.context.getContentResolver(), videoId,
                MediaStore.Video.Thumbnails.MICRO_KIND, null);
    }
    
    public void requestLoad(){
	    if (handler == null)
	    	handler = new Handler(getLooper(),this);
	    handler.sendEmptyMessage(0);
    }
    
	@Override
	public boolean handleMessage(Message msg) {
		
		for(IconRequest request : (Collection<IconRequest>) owner.requests.values()){
			IconHolder iconHolder = (IconHolder) IconLoader.cache.get(request.path);
			// only holders that are not yet loading (state 0) are processed
			if(iconHolder == null || iconHolder.state != 0)continue;
			iconHolder.state = 1;
			switch(request.type){
				default:
					break;
				case Video:
				case Picture:
					final boolean video = request.type == BrowserBase.Video;
					// A path lookup through the owner fills a missing media id of 0; if that
					// lookup also returns 0, the error is logged.
					if(request.dbId == 0L){
						request.dbId = owner.queryMediaId(request.path, video);
					}  
					if(request.dbId == 0L) {
						Logger.error("FileIconLoader", "Fail to get dababase id for:"+request.path);
					}
					Bitmap bm = video ? loadVideoThumb(request.dbId) : loadImageThumb(request.dbId);
					iconHolder.setIcon(bm);
		            break;
				case Apk:
					iconHolder.setIcon(AppUtils.getApkIcon(owner.context, request.path));
					break;
			}
			// Every claimed holder ends in state 2 and is written back to the shared cache, even
			// for types that have no icon source.
			iconHolder.state = 2;
			IconLoader.cache.put(request.path, iconHolder);
		}
		owner.handler.sendEmptyMessage(2);
		return true;
	}
}
