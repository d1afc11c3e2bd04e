/*
 * Reports progress as an int step and signals completion.
 */
package shoes.sync;

/**
 * 进度回调接口
 */
public interface ProgressCallback {

    void onProgressStep(int step);

    void onComplete();

}
