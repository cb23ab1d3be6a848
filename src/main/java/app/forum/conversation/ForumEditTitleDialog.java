package app.forum.conversation;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bima.app.R;

import app.core.net.model.ForumPost;
import g.a.a.f;
import g.a.a.f.d_2;
import g.a.a.p_2;

public class ForumEditTitleDialog implements Runnable {

	final ForumThreadFragment2 fragment;
	final String postId;
    private final ForumPost post;

    public ForumEditTitleDialog(ForumThreadFragment2 fragment, String postId, ForumPost post) {
        this.fragment = fragment;
        this.postId = postId;
        this.post = post;
    }

    @Override
    public void run() {

        final d_2 builder = new d_2(fragment.getActivity());
        builder.q(R.string.edit_title);
        builder.d(R.layout.forum_moderate_edit_topic_title_edittext, false);
        builder.l(R.string.submit);
        builder.o(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg) {
            }
        });
        builder.b(new EditTitleDialogCallback(this));
        builder.j(R.string.cancel);
        builder.p(p_2.DARK);

        f d = builder.a();
        EditText editText = d.h().findViewById(R.id.text);
        editText.setText(post.title);
        d.show();
    }
}
