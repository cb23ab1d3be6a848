/*
 * Shows one image in a zoomable PhotoDraweeView, and tapping the image toggles the host activity's
 * action bar and the dimmed system bars. onCreate reads the image link from saved state and then
 * from the arguments, and computes a decode size from the screen. It also registers an action-bar
 * menu listener that restarts a four-second auto-hide timer each time the menu closes.
 * onViewCreated binds the views and builds a Fresco controller: a link starting with "http" loads
 * through a first-available request list, and anything else is read as a local file path resized
 * to that decode size. The controller listener hides the progress bar and passes the final image's
 * size to the photo view, while onPause cancels any pending hide.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import ads.banner.ThemeUtils;
import app.util.PixelLog;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.relex.photodraweeview.PhotoDraweeView;

import me.relex.photodraweeview.OnViewTapListener;

/**
 * Implements OnViewTapListener so that a tap on the photo view reaches onViewTap; onViewCreated
 * registers the fragment as that listener.
 */
public class ImageItemFragment extends Fragment implements OnViewTapListener {
    /* Instance Variable */
    public ProgressBar progressBar;
    /**
     * Bound in onViewCreated from R.id.image; its current controller is handed to each new
     * controller builder as the old controller.
     */
    public PhotoDraweeView photoView;
    /**
     * A value starting with "http" is loaded as a URL, and anything else as a file path. Saved
     * state sets it first, and an IMAGE_LINK argument then overwrites it.
     */
    public String imageLink;

    /**
     * Square decode bound of 1.5 times the longer screen side; only the local-file request uses
     * it.
     */
    public ResizeOptions imageSize;
    /**
     * Tracks whether the action-bar overflow menu is open; while it is true, the auto-hide
     * runnable leaves the bars alone.
     */
    public boolean menuShown;
    /**
     * Created on the first scheduleAutoHide call, so it stays null until then; onPause and
     * hideBars check both it and hideRunnable for null before removing callbacks.
     */
    public Handler handler;
    /**
     * Built once and then reused, so removeCallbacks can match the exact instance that was posted.
     */
    public Runnable hideRunnable;
    public ApplicationContext appContext;

    /**
     * Saved and restored under POSITION only; the arguments never set it.
     */
    public int position;

    /**
     * Comes from the COOKIE_STRING argument, which the pager adapter fills for each page.
     */
    public String cookieString;
    /**
     * Kept so that onDestroy can remove the same listener instance from the activity's action bar,
     * which outlives this fragment.
     */
    public ActionBar.OnMenuVisibilityListener menuVisibilityListener;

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
        // Everything runs inside a try block, so a failure such as a missing action bar is only
        // logged, and fields set before the failure keep their values.
        try {
            super.onCreate(savedInstanceState);
            // Saved state is read first; an IMAGE_LINK in the arguments below replaces the
            // restored link.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("POSITION")) {
                    position = savedInstanceState.getInt("POSITION", 0);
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
            // Takes the longer display side regardless of orientation; for example, 1080 x 1920
            // gives 1920.
            int size = displaysMetrics.widthPixels > displaysMetrics.heightPixels ? displaysMetrics.widthPixels : displaysMetrics.heightPixels;
            // The compound assignment narrows back to int by truncation: 1920 becomes 2880, and
            // 1081 becomes 1621 because 1621.5 is cut.
            size *= 1.5;
            imageSize = new ResizeOptions(size, size);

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

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Assigning the field inside the call keeps the reference that onDestroy needs for
            // removal.
            actionBar.addOnMenuVisibilityListener(menuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {

                @Override
                public void onMenuVisibilityChanged(boolean visible) {
                    menuShown = visible;
                    // Closing the menu restarts the hide timer, so the bars hide four seconds
                    // later unless something cancels it.
                    if (!menuShown) {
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
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.image_viewer_item, null);
        return view;
    }

    @Override
    public void onDestroy() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().removeOnMenuVisibilityListener(menuVisibilityListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clears the photo view's image when the fragment detaches.
        photoView.setImageBitmap(null);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending hide so the bars do not change while the fragment is paused.
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onResume() {
        // Applies the theme to the activity before super.onResume runs.
        ThemeUtils.applyTheme(getActivity());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position and link are saved; the cookie is read from the arguments again on
        // recreation.
        outState.putInt("POSITION", position);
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
                    // The prefix test also matches https links.
                    if (imageLink.startsWith("http")) {
                        Uri imageUri = Uri.parse(imageLink);
                        Uri lowResUri = null;
                        ImageRequest lowResRequest = null;
                        ImageRequest fullRequest = null;

                        // A low-resolution request is built only when lowResUri is set; while it
                        // is null, the branch below uses the single-entry requests2 array.
                        if (lowResUri != null) {
                            ImageRequestBuilder lowResRequestBuilder = ImageRequestBuilder.newBuilderWithSource(lowResUri);
                            lowResRequestBuilder.setProgressiveRenderingEnabled(false);
                            lowResRequestBuilder.setLocalThumbnailPreviewsEnabled(false);
                            lowResRequest = lowResRequestBuilder.build();
                        }

                        if (imageUri != null) {
                            ImageRequestBuilder fullRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);
                            // Progressive rendering and local thumbnail previews are off, so the
                            // view shows only the finished decode.
                            fullRequestBuilder.setProgressiveRenderingEnabled(false);
                            fullRequestBuilder.setLocalThumbnailPreviewsEnabled(false);
                            fullRequest = fullRequestBuilder.build();
                        }

                        // Order matters, because setFirstAvailableImageRequests tries the requests
                        // in array order with the low-resolution one first.
                        ImageRequest requests[] = new ImageRequest[2];
                        requests[0] = lowResRequest;
                        requests[1] = fullRequest;

                        ImageRequest requests2[] = new ImageRequest[1];
                        requests2[0] = fullRequest;

                        // Set Controller
                        AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                        // Without a low-resolution request, the one-element array is passed so the
                        // list holds no null entry.
                        if (lowResRequest != null) {
                            builder.setFirstAvailableImageRequests(requests);
                        } else {
                            builder.setFirstAvailableImageRequests(requests2);
                        }

                        // Animated images start playing as soon as they are set.
                        builder.setAutoPlayAnimations(true);
                        // Passing the view's current controller lets Fresco reuse it rather than
                        // build a fresh one.
                        builder.setOldController(photoView.getController());
                        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // On failure only the spinner is hidden; the photo view keeps
                                // whatever it showed before.
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void onFinalImageSet(
                                    String id,
                                    ImageInfo imageInfo,
                                    Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);

                                // When no image info arrives, the spinner is still hidden but the
                                // zoom size is left unchanged.
                                if (imageInfo == null) {
                                    return;
                                }

                                // Gives PhotoDraweeView the image's intrinsic width and height so
                                // that its zoom and fit scaling use the real size.
                                getPhotoView(ImageItemFragment.this).update(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }
                        });

                        photoView.setController(builder.build());
                    } else {
                        // Any link without the "http" prefix is treated as a filesystem path and
                        // wrapped in a file URI.
                        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(imageLink)));
                        requestBuilder.setProgressiveRenderingEnabled(false);
                        requestBuilder.setLocalThumbnailPreviewsEnabled(false);
                        // Local files are downscaled to the imageSize bound during decode; the
                        // http branch sets no resize options.
                        requestBuilder.setResizeOptions(imageSize);
                        ImageRequest request = requestBuilder.build();

                        // Set Controller
                        AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                        builder.setOldController(photoView.getController());
                        // This branch uses a single request rather than a first-available list.
                        builder.setImageRequest(request);
                        builder.setAutoPlayAnimations(true);
                        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void onFinalImageSet(
                                    String id,
                                    ImageInfo imageInfo,
                                    Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                getProgressBar(ImageItemFragment.this).setVisibility(View.GONE);

                                if (imageInfo == null) {
                                    return;
                                }

                                getPhotoView(ImageItemFragment.this).update(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                            }
                        });

                        photoView.setController(builder.build());
                    }
                }
            } catch (Exception e) {
                // This inner catch makes a load failure skip only the image, so the tap listener
                // below is still set.
                PixelLog.logException(e);
            }

            // Registered even when imageLink is null; the outer catch covers failed view lookups.
            photoView.setOnViewTapListener(this);
        } catch (Exception e) {
            PixelLog.logException(e);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        AppCompatActivity activityHost = ((AppCompatActivity) getActivity());
        ActionBar actionBar = activityHost.getSupportActionBar();

        // Chooses the action from the action bar's current visibility, not from menuShown.
        if (actionBar.isShowing()) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Static accessors such as this one let the anonymous listeners read and write the fragment's
     * fields.
     */
    public static boolean isMenuShown(ImageItemFragment fragment) {
        return fragment.menuShown;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setMenuShown(ImageItemFragment fragment, boolean value) {
        fragment.menuShown = value;
        return value;
    }

    public static void autoHideControls(ImageItemFragment fragment) {
        fragment.scheduleAutoHide();
    }

    /**
     * Removes any pending run before posting, so repeated calls move the deadline to 4000 ms after
     * the latest call instead of queuing several hides.
     */
    public final void scheduleAutoHide() {
        if (handler == null) {
            handler = new Handler();
        }

        // 4秒自动隐藏
        if (hideRunnable == null) {
            // Posted on the handler's thread; it hides the action bar and sets low-profile system
            // UI only while the menu is closed.
            hideRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        // If the menu opened after the timer started, the run does nothing, and
                        // closing the menu schedules it again.
                        if (!isMenuShown(ImageItemFragment.this)) {
                            if (ImageItemFragment.this != null) {
                                AppCompatActivity activityHost = ((AppCompatActivity) getActivity());
                                ActionBar actionBar = activityHost.getSupportActionBar();
                                actionBar.hide();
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
        // postDelayed takes milliseconds, so the hide runs four seconds after this call.
        handler.postDelayed(hideRunnable, 4000);
    }

    /**
     * Hides immediately and then cancels any pending auto-hide, because that run would have
     * nothing left to hide.
     */
    public final void hideBars() {
        AppCompatActivity activityHost = ((AppCompatActivity) getActivity());
        ActionBar actionBar = activityHost.getSupportActionBar();
        actionBar.hide();

        // Dim system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // SYSTEM_UI_FLAG_LOW_PROFILE exists only from API 14 onward, which the version check
            // above guards.
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // 关闭自动隐藏
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Schedules no auto-hide, so the bars stay visible until another tap or until a menu close
     * restarts the timer.
     */
    public final void showBars() {
        AppCompatActivity activityHost = ((AppCompatActivity) getActivity());
        ActionBar actionBar = activityHost.getSupportActionBar();
        actionBar.show();

        // Restore system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getActivity().getWindow().getDecorView();
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears the low-profile flag set by hideBars.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public static ProgressBar getProgressBar(ImageItemFragment fragment) {
        return fragment.progressBar;
    }

    /**
     * Used by the controller listeners to reach the photo view through the outer fragment.
     */
    public static PhotoDraweeView getPhotoView(ImageItemFragment fragment) {
        return fragment.photoView;
    }
}
