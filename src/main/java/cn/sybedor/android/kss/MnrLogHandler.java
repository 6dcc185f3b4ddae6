/*
 * Receives messages on the main thread and writes each MnrMessage found in msg.obj to the error
 * log. The text depends on the type: 1 names an event and its handler, 2 names an action and its
 * handler, and 3 gives a custom handler's source tag plus optional extra text.
 */
package cn.sybedor.android.kss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sybedor.android.log.Logger;

class MnrLogHandler extends Handler {

    MnrLogHandler(){
        super(Looper.getMainLooper());
    }

    private void logMnrEvent(MnrMessage message){
        if(message == null){
            return;
        }

        StringBuilder sb = new StringBuilder();
        switch(message.type){
        case 1: // event
            sb.append("MNR on Event: ");
            sb.append(message.name);
            sb.append(", handle by ");
            sb.append(message.handler);
            break;
        case 2: // action
            sb.append("MNR on Action: ");
            sb.append(message.name);
            sb.append(", handle by ");
            sb.append(message.handler);
            break;
        case 3: // custom handler
            sb.append("MNR on a custom handler: ");
            sb.append(message.source.tag);
            if(message.handler != null){
                sb.append(", ext info: ");
                sb.append(message.handler);
            }
            break;
        }
        // Other type values leave the builder empty, so an empty line is still logged.
        Logger.logError("KssService", sb.toString());
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.obj != null && (msg.obj instanceof MnrMessage)){
            logMnrEvent((MnrMessage) msg.obj);
        }
    }
}
