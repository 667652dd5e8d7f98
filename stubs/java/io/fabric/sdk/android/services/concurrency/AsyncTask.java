// Stand-in for Fabric's copy of Android's AsyncTask (io.fabric.sdk.android.services.concurrency.AsyncTask).
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);
}
