package app.forum.conversation;

public class TopicConfirmRunnable implements Runnable {

	private final TopicConfirmListener listener;

	public TopicConfirmRunnable(TopicConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.new DeletePostTask(listener.post).execute(new Void[] {});
	}
}
