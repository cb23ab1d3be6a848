/*
 * When run, starts a DeletePostTask for the listener's post on the listener's fragment, passing no
 * arguments.
 */
package app.forum.conversation;

public class DeletePostConfirmRunnable implements Runnable {

	private final DeletePostConfirmListener listener;

	public DeletePostConfirmRunnable(DeletePostConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.new DeletePostTask(listener.post).execute(new Void[] {});
	}
}
