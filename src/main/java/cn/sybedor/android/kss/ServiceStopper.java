/*
 * Runnable that, when run, calls doTryStop on the service given at construction.
 */
package cn.sybedor.android.kss;

class ServiceStopper implements Runnable {
    final EkpKssService service;

    ServiceStopper(EkpKssService s){
        this.service = s;
    }

    @Override
    public void run() {
        service.doTryStop();
    }
}
