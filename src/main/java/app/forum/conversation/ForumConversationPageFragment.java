/*
 * Renders one page of a conversation's messages as HTML in a WebView. PageLoadTask fetches the
 * page's messages off the main thread, buildPage turns them into cards between two copies of the
 * pagination bar, and the result is loaded with JavaScript enabled. The bar's links call
 * PageBridge, which hands each action to the parent ForumConversationFragment on the main thread.
 * The page's position, size, module and conversation live in the arguments, so the setters are
 * called before the fragment is shown, and the parent must be a ForumConversationFragment.
 */
package app.forum.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.common.BackgroundTask;
import app.core.net.model.ForumPost;
import app.util.DateTimeUtils;
import app.util.PixelLog;

/**
 * One page of the open conversation's messages (ForumConversationFragment's pager), as an HTML page in the forum's
 * page style, with the bar that moves between the pages.
 */
public class ForumConversationPageFragment extends Fragment {

    public ApplicationContext appContext;
    public WebView webView;
    public List<ForumPost> messages;

    // The setters keep the page in the arguments, so that a page built again after a restart is the same page
    public Bundle args() {
        // The Bundle is created on first use, so the setters can be called on a fragment built
        // without arguments.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    public void setPageSize(int pageSize) {
        args().putInt("ARG_PAGE_SIZE", pageSize);
    }

    public void setPosition(int position) {
        args().putInt("ARG_POSITION", position);
    }

    public void setModuleId(Long moduleId) {
        // moduleId is unboxed here, so a null Long throws NullPointerException.
        args().putLong("ARG_MODULE_ID", moduleId);
    }

    public void setConversationId(String conversationId) {
        args().putString("ARG_CONVERSATION_ID", conversationId);
    }

    public int getPosition() {
        // The position is zero-based, and it is 0 when none was set, since getInt defaults to 0.
        return args().getInt("ARG_POSITION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes PageBridge under the name that the pagination links' javascript: URLs call.
        webView.addJavascriptInterface(new PageBridge(), "AppYet");
        // Loading starts only once the WebView exists, because onPostExecute loads the HTML into
        // it.
        new PageLoadTask().execute();
    }

    public class PageLoadTask extends BackgroundTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            try {
                // messages is kept on the fragment because buildPage reads it instead of taking a
                // parameter; the page requested is the zero-based position.
                messages = appContext.forumManager.getConversationMessages(args().getLong("ARG_MODULE_ID"), args().getString("ARG_CONVERSATION_ID"),
                        getPosition(), args().getInt("ARG_PAGE_SIZE"));
                return buildPage();
            } catch (Exception ex) {
                PixelLog.logException(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(String html) {
            // The view may be gone if the fragment was destroyed while the task ran.
            if (getView() == null) {
                return;
            }
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            if (html == null) {
                ((TextView) getView().findViewById(R.id.empty)).setText(R.string.standard_error_message);
                getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
            } else {
                webView.loadDataWithBaseURL("http://appyet_base", html, "text/html", "UTF-8", "");
            }
        }
    }

    public String buildPage() {
        boolean dark = appContext.themeManager.isDarkTheme();
        // The stylesheet is picked by theme and direction; for example, dark with RTL gives
        // forum_dark_rtl.css.
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\" />"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/forum/forum_" + (dark ? "dark" : "light")
                + (appContext.isRtl() ? "_rtl" : "") + ".css\"></link></head><body>");
        String pagination = buildPagination(dark);
        html.append(pagination).append("<div class=\"posts\">");
        for (ForumPost message : messages) {
            // An empty or null avatar address falls back to the bundled default avatar for the
            // theme.
            String avatar = message.avatarUrl == null || message.avatarUrl.length() == 0
                    ? "file:///android_asset/html/forum/default_avatar_" + (dark ? "dark" : "light") + ".webp" : message.avatarUrl;
            // The author name and avatar address are HTML-encoded, and String.valueOf turns a null
            // name into the text null.
            html.append("<section class=\"card\"><div class=\"post\"><div class=\"posthead\"><img src=\"").append(TextUtils.htmlEncode(avatar)).append("\" class=\"postavatar\">")
                    .append("<div class=\"postauthor\">").append(TextUtils.htmlEncode(String.valueOf(message.authorName))).append("</div>")
                    .append(message.isOnline ? "<span class=\"online\" ></span>" : "");
            if (message.postTime != null) {
                // Messages posted today show only the time and older ones show the date, both in
                // the device time zone.
                html.append("<div class=\"postdate\">&nbsp;/&nbsp;").append(DateTimeUtils.isSameDay(message.postTime, new Date())
                        ? DateTimeUtils.formatTime(appContext, message.postTime, TimeZone.getDefault())
                        : DateTimeUtils.formatDate(appContext, message.postTime, TimeZone.getDefault())).append("</div>");
            }
            html.append("</div><div class=\"postbody\">").append(message.content).append("</div></div></section>");
        }
        // The same pagination string is placed both above and below the posts.
        return html.append("</div>").append(pagination).append("</body></html>").toString();
    }

    // First, previous, "page/pages" (go to a page), next, last; greyed where they lead nowhere
    public String buildPagination(boolean dark) {
        // One-based page number for display; for example, position 2 of 5 pages gives 3/5 with
        // every arrow active.
        int current = getPosition() + 1;
        int pages = ((ForumConversationFragment) getParentFragment()).pageCount;
        String page = dark ? "page dark" : "page", gray = dark ? "page_gray dark" : "page_gray";
        // First and previous are grey on page 1, and next and last are grey on the last page or
        // beyond; for example, 1/1 greys all four arrows and the page number as well.
        String back = current == 1 ? gray : page, forward = current >= pages ? gray : page;
        // dir=ltr keeps the arrows in the same order in RTL layouts.
        return "<div class=\"pagination" + (dark ? " dark" : "") + "\" dir=\"ltr\">"
                + "<a href=\"javascript:AppYet.goToPageFirst();\" class=\"" + back + "\">&lt;&lt;</a>"
                + "<a href=\"javascript:AppYet.goToPagePrev();\" class=\"" + back + "\">&lt;</a>"
                + "<a href=\"javascript:AppYet.showGoToPage();\" class=\"" + (pages <= 1 ? gray : page) + "\">" + current + "/" + pages + "</a>"
                + "<a href=\"javascript:AppYet.goToPageNext();\" class=\"" + forward + "\">&gt;</a>"
                + "<a href=\"javascript:AppYet.goToPageLast();\" class=\"" + forward + "\">&gt;&gt;</a></div>";
    }

    // The page's links move the conversation's pager, on the main thread
    public class PageBridge {
        public void post(final int action) {
            // JavascriptInterface methods run on a WebView background thread, so the pager is
            // moved from the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ForumConversationFragment conversation = (ForumConversationFragment) getParentFragment();
                    // The fragment may have been detached by the time the runnable runs.
                    if (conversation == null) {
                        return;
                    }
                    if (action == 0) {
                        conversation.goToFirstPage();
                    } else if (action == 1) {
                        conversation.showPreviousPage();
                    } else if (action == 2) {
                        conversation.goToNextPage();
                    } else if (action == 3) {
                        conversation.goToLastPage();
                    } else {
                        // Any other action code, which here is 4, opens the page picker.
                        conversation.showGoToPageDialog();
                    }
                }
            });
        }

        @JavascriptInterface
        public void goToPageFirst() {
            post(0);
        }

        @JavascriptInterface
        public void goToPagePrev() {
            post(1);
        }

        @JavascriptInterface
        public void goToPageNext() {
            post(2);
        }

        @JavascriptInterface
        public void goToPageLast() {
            post(3);
        }

        @JavascriptInterface
        public void showGoToPage() {
            post(4);
        }
    }
}
