package app.explore;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import c.b.k.a;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.b.a.c_2;
import com.facebook.drawee.d.b;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import ads.banner.ThemeUtils;
import app.util.PixelLog;
import g.h.e.j.g_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.relex.photodraweeview.PhotoDraweeView;

import n.a.a.f;

public class ImageItemFragment extends Fragment implements f {
    /* Instance Variable */
    public ProgressBar progressBar;
    public PhotoDraweeView photoView;
    public String imageLink;

    public g.h.e.d.e_2 imageSize;
    public boolean fullScreen;
    public Handler handler;
    public Runnable hideRunnable;
    public ApplicationContext appContext;

    public int pageIndicatorUnused;

    public String cookieString;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("POSITION")) {
                    pageIndicatorUnused = savedInstanceState.getInt("POSITION", 0);
                }

                if (savedInstanceState.containsKey("IMAGE_LINK")) {
                    imageLink = savedInstanceState.getString("IMAGE_LINK");
                }
            }

            appContext = (ApplicationContext) getActivity().getApplicationContext();

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displaysMetrics = new DisplayMetrics();
            display.getMetrics(displaysMetrics);
            int size = displaysMetrics.widthPixels > displaysMetrics.heightPixels ? displaysMetrics.widthPixels : displaysMetrics.heightPixels;
            size *= 1.5;
            imageSize = new g.h.e.d.e_2(size, size);

            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("IMAGE_LINK")) {
                    imageLink = getArguments().getString("IMAGE_LINK");
                }

                if (bundle.containsKey("COOKIE_STRING")) {
                    cookieString = bundle.getString("COOKIE_STRING");
                }

                if (bundle.containsKey("COOKIE_DOMAIN")) {
                    String cookieDomain = bundle.getString("COOKIE_DOMAIN");
                }
            }

            a actionBar = ((c.b.k.e_2) getActivity()).getSupportActionBar();
            actionBar.f(new a.b() {

                @Override
                public void a(boolean visible) {
                    fullScreen = visible;
                    if (!fullScreen) {
                        scheduleAutoHide();
                    }
                }
            });
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", cookieString);
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_viewer_item, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        photoView.setImageBitmap(null);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onResume() {
        ThemeUtils.applyTheme(getActivity());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("POSITION", pageIndicatorUnused);
        outState.putString("IMAGE_LINK", imageLink);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            View parentView = getView();
            progressBar = parentView.findViewById(R.id.progress);
            photoView = parentView.findViewById(R.id.image);

            try {
                if (imageLink != null) {
                    if (imageLink.startsWith("http")) {
                        Uri imageUri = Uri.parse(imageLink);
                        Uri lowResUri = b.j.r(imageUri);
                        g.h.e.q.a lowResRequest = null;
                        g.h.e.q.a fullRequest = null;

                        if (lowResUri != null) {
                            ImageRequestBuilder lowResRequestBuilder = ImageRequestBuilder.s(lowResUri);
                            lowResRequestBuilder.z(false);
                            lowResRequestBuilder.w(false);
                            lowResRequest = lowResRequestBuilder.a();
                        }

                        if (imageUri != null) {
                            ImageRequestBuilder fullRequestBuilder = ImageRequestBuilder.s(imageUri);
                            fullRequestBuilder.z(false);
                            fullRequestBuilder.w(false);
                            fullRequest = fullRequestBuilder.a();
                        }

                        g.h.e.q.a requests[] = new g.h.e.q.a[2];
                        requests[0] = lowResRequest;
                        requests[1] = fullRequest;

                        g.h.e.q.a requests2[] = new g.h.e.q.a[1];
                        requests2[0] = fullRequest;

                        // Set Controller
                        b builder = c_2.g();
                        if (lowResRequest != null) {
                            builder.B(requests);
                        } else {
                            builder.B(requests2);
                        }

                        builder.y(true);
                        builder.E(photoView.getController());
                        builder.A(new com.facebook.drawee.d.c_2<g_2>() {
                            @Override
                            public void c(String id, Throwable throwable) {
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void b(
                                    String id,
                                    g_2 imageInfo,
                                    Animatable animatable) {
                                super.b(id, imageInfo, animatable);
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);

                                if (imageInfo == null) {
                                    return;
                                }

                                getPhotoView(ImageItemFragment.this).n(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void a(String id, g_2 imageInfo) {
                            }
                        });

                        photoView.setController(builder.build());
                    } else {
                        ImageRequestBuilder requestBuilder = ImageRequestBuilder.s(Uri.fromFile(new File(imageLink)));
                        requestBuilder.z(false);
                        requestBuilder.w(false);
                        requestBuilder.C(imageSize);
                        g.h.e.q.a request = requestBuilder.a();

                        // Set Controller
                        b builder = c_2.g();
                        builder.E(photoView.getController());
                        builder.D(request);
                        builder.y(true);
                        builder.A(new com.facebook.drawee.d.c_2<g_2>() {
                            @Override
                            public void c(String id, Throwable throwable) {
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void b(
                                    String id,
                                    g_2 imageInfo,
                                    Animatable animatable) {
                                super.b(id, imageInfo, animatable);
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);

                                if (imageInfo == null) {
                                    return;
                                }

                                getPhotoView(ImageItemFragment.this).n(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void a(String id, g_2 imageInfo) {

                            }
                        });

                        photoView.setController(builder.build());
                    }
                }
            } catch (Exception e) {
                PixelLog.logException(e);
            }

            photoView.setOnViewTapListener(this);
        } catch (Exception e) {
            PixelLog.logException(e);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void a(View view, float x, float y) {
        c.b.k.e_2 activityHost = ((c.b.k.e_2) getActivity());
        a actionBar = activityHost.getSupportActionBar();

        if (actionBar.n()) {
            showControls();
        } else {
            hideControls();
        }
    }

    public static boolean isFullScreen(ImageItemFragment fragment) {
        return fragment.fullScreen;
    }

    public static boolean setFullScreen(ImageItemFragment fragment, boolean value) {
        fragment.fullScreen = value;
        return value;
    }

    public static void autoHideControls(ImageItemFragment fragment) {
        fragment.scheduleAutoHide();
    }

    public final void scheduleAutoHide() {
        if (handler == null) {
            handler = new Handler();
        }

        // 4秒自动隐藏
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        if (!isFullScreen(ImageItemFragment.this)) {
                            if (ImageItemFragment.this != null) {
                                c.b.k.e_2 activityHost = ((c.b.k.e_2) getActivity());
                                a actionBar = activityHost.getSupportActionBar();
                                actionBar.l();
                            }

                            View decorView = getActivity().getWindow().getDecorView();
                            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                            decorView.setSystemUiVisibility(uiOptions);
                        }
                    } catch (Exception e) {
                        PixelLog.logException(e);
                    }
                }
            };
        }

        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 4000);
    }

    public final void showControls() {
        c.b.k.e_2 activityHost = ((c.b.k.e_2) getActivity());
        a actionBar = activityHost.getSupportActionBar();
        actionBar.l();

        // Dim system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // 关闭自动隐藏
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    public final void hideControls() {
        c.b.k.e_2 activityHost = ((c.b.k.e_2) getActivity());
        a actionBar = activityHost.getSupportActionBar();
        actionBar.G();

        // Restore system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public static ProgressBar getProgressBar(ImageItemFragment fragment) {
        return fragment.progressBar;
    }

    public static PhotoDraweeView getPhotoView(ImageItemFragment fragment) {
        return fragment.photoView;
    }
}
