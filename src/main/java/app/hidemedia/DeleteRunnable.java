/*
 * Runs HiddenMediaManager.deleteItems off the main thread, using the context, type and item list
 * held by a DeleteCallback.
 */
package app.hidemedia;

class DeleteRunnable implements Runnable {
    final DeleteCallback callback;

    DeleteRunnable(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HiddenMediaManager.deleteItems(callback.context, callback.type, callback.items);
    }
}
