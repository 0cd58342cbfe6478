package module.common.task;

/**
 * The app's background task: the callbacks of android.os.AsyncTask (onPreExecute in execute(),
 * doInBackground on a worker, onProgressUpdate/onPostExecute on the main thread), but tasks run
 * side by side on the thread pool instead of one after another.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private final Task task = new Task();

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected final void publishProgress(Progress... values) {
        task.progress(values);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    /** Waits at most timeout for doInBackground to return, as android.os.AsyncTask.get does. */
    public final Result get(long timeout, java.util.concurrent.TimeUnit unit) throws Exception {
        return task.get(timeout, unit);
    }

    private class Task extends android.os.AsyncTask<Params, Progress, Result> {

        void progress(Progress[] values) {
            publishProgress(values);
        }

        @Override
        protected void onPreExecute() {
            AsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params[] params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress[] values) {
            AsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }
    }
}
