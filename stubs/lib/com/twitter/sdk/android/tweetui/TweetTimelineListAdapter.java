package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Twitter Kit's tweet list adapter (not served): loads the newest tweets of its timeline when built and on
 * refresh, and shows each as a row (author, then text) in the light or dark tweet style.
 */
public class TweetTimelineListAdapter extends BaseAdapter {

    public final Context context;
    public final Timeline<Tweet> timeline;
    public final int styleResId;
    public List<Tweet> items = new ArrayList<>();

    public TweetTimelineListAdapter(Builder builder) {
        context = builder.context;
        timeline = builder.timeline;
        styleResId = builder.styleResId;
        refresh(null);
    }

    /** Loads the newest tweets again; the callback hears of it on the main thread. */
    public void refresh(final Callback<TimelineResult<Tweet>> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Tweet> tweets = timeline.load();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            items = tweets;
                            notifyDataSetChanged();
                            if (callback != null) {
                                callback.success(new Result<>(new TimelineResult<>(tweets)));
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.failure(new TwitterException(String.valueOf(e.getMessage())));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Tweet getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row here is a plain TextView with the author's name, handle and text, unlike
        // Twitter Kit, which builds a full tweet view with media and action buttons.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        boolean dark = styleResId == R.style.tw__TweetDarkStyle;
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        row.setTextColor(dark ? Color.WHITE : Color.rgb(0x29, 0x2F, 0x33));
        Tweet tweet = getItem(position);
        SpannableStringBuilder text = new SpannableStringBuilder(tweet.user.name);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        row.setText(text.append(" @").append(tweet.user.screenName).append('\n').append(tweet.text));
        return row;
    }

    public static class Builder {

        private final Context context;
        private Timeline<Tweet> timeline;
        private int styleResId = R.style.tw__TweetLightStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            this.styleResId = styleResId;
            return this;
        }

        /**
         * The callback is ignored in this stub, unlike Twitter Kit, which calls it when a like or
         * retweet is done from a row.
         */
        public Builder setOnActionCallback(Callback<Tweet> actionCallback) {
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(this);
        }
    }
}
