/*
 * Runs account work for KssAccountService one message at a time on the given Looper's thread.
 * Codes 3 to 6 forward to the service's do* methods. Code 1 refreshes a token. Code 2 tells every
 * registered expiry listener that an account's authorisation lapsed. A token refresh that cannot
 * proceed or fails posts code 2 back to this same handler. Token refresh and the service share
 * mExpiredAccounts under its own lock.
 */
package cn.sybedor.android.kss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sybedor.client.EkpSybedorApi;

class KssAccountHandler extends Handler {

    final KssAccountService service;

    public KssAccountHandler(KssAccountService accoutnService, Looper looper) {
        super(looper);
        this.service = accoutnService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: // refresh token
            // Messages whose obj is missing or is not a String account name are dropped without
            // any effect.
            if (msg.obj == null || !(msg.obj instanceof String)) {
                return;
            }
            String account = (String) msg.obj;
            synchronized (service.mExpiredAccounts) {
                Boolean expired = (Boolean) service.mExpiredAccounts.get(account);

                // A refresh runs only for an account whose entry exists and is false. Setting the
                // entry to true before the network call makes a second refresh message for the
                // same account return here instead of refreshing again.
                if (expired == null || expired.booleanValue()) {
                    return;
                }

                service.mExpiredAccounts.put(account, true);
            }

            EkpSybedorApi client = service.getAccountClient(account);

            // Without a client or a token, nothing can be refreshed. The entry stays true and
            // listeners are told the account expired.
            if (client == null || TextUtils.isEmpty(client.getToken())) {
                Message newMsg = obtainMessage(2, account);
                newMsg.sendToTarget();
                return;
            }

            try {
                client.refreshToken();

                synchronized (service.mExpiredAccounts) {
                    // After a successful refresh the entry is removed. Per the check above, a
                    // later refresh message for this account is then ignored until the service
                    // adds a false entry again.
                    service.mExpiredAccounts.remove(account);
                }

                service.updateUserInfo(account, null);
            } catch (Exception e) {
                Message newMsg = obtainMessage(2, account);
                newMsg.sendToTarget();
            }
            // listeners are notified only through a posted token-expired message
            break;
        case 2: // token expired
            if (msg.obj == null || !(msg.obj instanceof String)) {
                return;
            }
            final String tmpAccount = (String) msg.obj;

            // beginBroadcast must be paired with finishBroadcast. A RemoteException from one
            // listener is swallowed so the remaining listeners are still notified.
            int i = service.mExpiredListeners.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IAuthExpiredListener) service.mExpiredListeners.getBroadcastItem(j))
                            .onAuthExpired(tmpAccount);
                } catch (RemoteException e) {

                }
            }
            service.mExpiredListeners.finishBroadcast();
            break;
        case 3: // update user info
            // Codes 3 to 5 carry the callback in obj and the account under "account" in the data
            // Bundle.
            ICallback cb0 = (ICallback) msg.obj;
            String account0 = msg.getData().getString("account");
            service.doUpdateUserInfo(account0, cb0);
            break;
        case 4: // last common message
            ICallback cb1 = (ICallback) msg.obj;
            String account1 = msg.getData().getString("account");
            int lastMsgId = msg.getData().getInt("msg_id");
            service.doGetLastCommonMsg(account1, lastMsgId, cb1);
            break;
        case 5: // last system message
            ICallback cb2 = (ICallback) msg.obj;
            String account2 = msg.getData().getString("account");
            int lastMsgId2 = msg.getData().getInt("msg_id");
            service.doGetLastSystemMsg(account2, lastMsgId2, cb2);
            break;
        case 6: // mark message read
            String account6 = msg.getData().getString("account");
            // Unlike codes 4 and 5, the message id here comes from arg1 rather than the data
            // Bundle.
            int msgId = msg.arg1;
            service.doSetMessageRead(account6, msgId);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
