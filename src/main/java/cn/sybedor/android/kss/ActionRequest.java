/*
 * Pairs an action service with one request's callback and progress listener.
 */
package cn.sybedor.android.kss;

class ActionRequest {
    final KssActionService service;

    ICallback callback;

    IProgressListener listener;

    ActionRequest(KssActionService service) {
        this.service = service;
    }
}
