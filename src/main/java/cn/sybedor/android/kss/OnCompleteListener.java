package cn.sybedor.android.kss;

/**
 * Callback invoked when a task completes.
 */
public interface OnCompleteListener {

    /**
     * Receives the task's result along with a flag saying whether it succeeded.
     */
    public void onComplete(TaskResult result, boolean success);
}
