/*
 * Lets the user photograph the start or end of a route, stores that photo as a local file and, at
 * the end of a route, uploads both photos with the route data. A capture tap asks for camera and
 * storage permissions, then hands off to the system camera app with an output file named Start.jpg
 * or Stop.jpg. The static helpers setImg and rotate_Image later show the returned image, keep it
 * in photoBitmap and write it to disk through saveBitmapImage. The start button reads tvStart's
 * tag: 1 asks for location permission and opens ActCreateRoute, and 2 posts the route and both
 * photos through Retrofit, then opens ActFinishRoute when the post succeeds. A second path runs an
 * in-fragment Camera preview through SurfaceHolder callbacks and saves a square JPEG from
 * onPictureTaken, and static fields carry the file name, storage root, photo and preview views
 * between the instance code and the static helpers.
 */
package com.renlara.camera_capture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.ApiService;
import com.api.response.CommonResponse;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.renlara.ActCreateRoute;
import com.renlara.ActDashboard;
import com.renlara.ActFinishRoute;
import com.renlara.App;
import com.renlara.R;
import com.utils.AppFlags;
import com.utils.CircularImageView;
import com.utils.CustomProgressDialog;
import com.utils.PreferencesKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own SurfaceHolder callback, so the preview starts when the surface exists, and as
 * its own PictureCallback, so takePicture hands the JPEG bytes back to onPictureTaken.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback {


    /**
     * Bundle key pairing onSaveInstanceState with the restore branch of onCreate; the same pairing
     * holds for CAMERA_ID_KEY and IMAGE_INFO.
     */
    public static final String CAMERA_FLASH_KEY = "flash_mode";

    public static final String CAMERA_ID_KEY = "camera_id";

    public static final String IMAGE_INFO = "image_info";

    public static final String TAG = "==CameraFragment==";

    /**
     * The last captured photo. getImageFromCamera sets it to null before launching the camera, and
     * the start button treats null as "no photo yet" and asks for a new capture.
     */
    public static Bitmap photoBitmap;

    /**
     * Output file name shared between getImageFromCamera, which picks it from tvStart's tag, and
     * saveBitmapImage, which writes to it; it stays "Start.jpg" until a Stop capture changes it.
     */
    public static String strFileName = "Start.jpg";
    static String tagCreateRouteSavePhotoName = "";
    /**
     * Static so that the static helpers setImg and rotate_Image can reach them. They are assigned
     * in onViewCreated and must be set before those helpers run; onDestroy lets them go.
     */
    static ImageView img_preview;
    static CircularImageView img_preview2;
    /**
     * External storage root, read once in onCreate; every path built here, including those in the
     * static helpers, starts from it, so those helpers need onCreate to have run first.
     */
    static String sdCardPath;
    /**
     * Returns a bare instance; the caller must attach arguments (at least the photo name and route
     * coordinates) before the fragment is shown, since getIntentData reads them in onViewCreated.
     */
    public static Fragment newInstance() {
        return new CameraFragment();

    }

    /**
     * Content Uri of the file the camera app is asked to write into, built through FileProvider in
     * getImageFromCamera.
     */
    Uri mImageCaptureUri;
    RelativeLayout rlBackCamera;
    TextView tvReadyToStartTag, tvTakePicTag, tvCapture, tvStart;

    /**
     * Route values copied from the fragment arguments by getIntentData; each stays empty when its
     * argument is missing or empty. They are sent to the addRoute call and forwarded to
     * ActFinishRoute.
     */
    String tagStPtLat = "";
    String tagStPtLng = "";
    String tagEnPtLat = "";
    String tagEnPtLng = "";
    String tagStPtLocality = "";
    String tagEnPtLocality = "";
    String tagTotalRouteKM = "";
    String tagTotalRouteTime = "";
    String tagTotalRouteTimeTextHMS = "";

    /**
     * Filled from the reverse geocode of the start point in getAddress. A field keeps its default
     * when the geocoder gives no value, so the country falls back to "india" and the city and
     * state stay empty.
     */
    String strCityName = "";
    String strStateName = "";
    String strCountryName = "india";

    Call callApiMethod;
    Retrofit retrofitApiCall;
    ApiService apiService;
    CustomProgressDialog customProgressDialog;


    Bitmap photoBitmapStart, photoBitmapEnd;

    /**
     * The orientation listener is built here, before onViewCreated enables it, because it needs a
     * Context and onAttach is the first callback that has one.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mOrientationListener = new CameraOrientationListener(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (savedInstanceState == null) {
                //The back camera is chosen by default
                mCameraID = getBackCameraID();
                mFlashMode = CameraSettingPreferences.getCameraFlashMode(getActivity());
                mImageParameters = new ImageParameters();
            } else {
                mCameraID = savedInstanceState.getInt(CAMERA_ID_KEY);
                mFlashMode = savedInstanceState.getString(CAMERA_FLASH_KEY);
                mImageParameters = savedInstanceState.getParcelable(IMAGE_INFO);
            }

            // Records the raw sensor angle in the orientation field and logs whether that angle
            // counts as portrait.
            myOrientationEventListener
                    = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int deviceOrientation) {
                    orientation = deviceOrientation;

                    App.showLog("//************************//");
                    App.showLog("==isPortrait==" + isPortrait(orientation));
                    App.showLog("//************************//");

                }
            };


            // Read here so that the static helpers and getImageFromCamera have a storage root
            // before any capture.
            sdCardPath = Environment.getExternalStorageDirectory().toString();

            // Builds Retrofit, the ApiService and the progress dialog up front, so asyncAddRoute
            // can use them without setup of its own.
            setApiData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests camera plus read and write storage through Dexter. Only when all three are granted
     * does it create the app folder and launch the camera; a denial leaves the screen as it was.
     */
    private void askPermissionCamera() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {

                            // create app folder
                            App.createAppFolder();

                            // Toggles the UI around the capture. A selected button is reset to
                            // "Capture" and the start button collapses. Otherwise the label
                            // becomes "Capture Again" and the start button expands, so it only
                            // shows after a capture has been launched.
                            if (tvCapture.isSelected()) {
                                //selected

                                tvCapture.setSelected(false);
                                tvCapture.setText("Capture");

                                App.collapse(tvStart);

                                getImageFromCamera();

                            } else {
                                //unselected

                                getImageFromCamera();

                                tvCapture.setText("Capture Again");

                                App.expandWRAP_CONTENT(tvStart);

                            }

                        } else {
                            report.areAllPermissionsGranted();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing a rationale, so the system dialog
                        // appears again.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Runs when the start button has tag 1 and a photo exists. With both location permissions
     * granted it opens ActCreateRoute in a cleared task and finishes the host activity.
     */
    public void askPermissionMap() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {

                            //Todo Act Start Route
                            Intent intent = new Intent(getContext(), ActCreateRoute.class);
                            // CLEAR_TOP together with NEW_TASK removes activities above the
                            // target, so back does not return to this camera screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.myStartActivity(getActivity(), intent);
                            getActivity().finish();

                        } else {
                            report.areAllPermissionsGranted();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and listeners are set up in onViewCreated.
        return inflater.inflate(R.layout.squarecamera__fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // Enabling here starts orientation updates, which onPictureTaken reads through
            // getRememberedNormalOrientation; onStop and onDestroy disable the listener again.
            mOrientationListener.enable();

            // Must run before the tag setup below, because that setup reads
            // tagCreateRouteSavePhotoName, which this call fills.
            getIntentData();

            tvReadyToStartTag = (TextView) view.findViewById(R.id.tvReadyToStartTag);
            tvTakePicTag = (TextView) view.findViewById(R.id.tvTakePicTag);

            tvCapture = (TextView) view.findViewById(R.id.tvCapture);
            tvStart = (TextView) view.findViewById(R.id.tvStart);

            rlBackCamera = (RelativeLayout) view.findViewById(R.id.rlBackCamera);
            img_preview = (ImageView) view.findViewById(R.id.img_preview);
            img_preview2 = (CircularImageView) view.findViewById(R.id.img_preview2);

            tvReadyToStartTag.setTypeface(App.getFont_Regular());
            tvTakePicTag.setTypeface(App.getFont_Regular());
            tvCapture.setTypeface(App.getFont_Regular());
            tvStart.setTypeface(App.getFont_Regular());


            //******************************************************************************//

            if (tagCreateRouteSavePhotoName.equalsIgnoreCase("Start")) {
                tvStart.setText("START");
                tvStart.setTag(1);

            } else if (tagCreateRouteSavePhotoName.equalsIgnoreCase("Stop")) {
                tvStart.setText("CONFIRM");
                tvStart.setTag(2);

            } else {
                tvStart.setText("START");
                tvStart.setTag(1);
            }
            //******************************************************************************//

            mImageParameters.mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;


            //TODO Button Click Listener
            tvCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPermissionCamera();
                }
            });

            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    App.showLog("==tvStart==onClick==tag==" + tvStart.getTag());

                    // equals(1) compares against the boxed Integer set by setTag, so a tag of any
                    // other type or value matches neither branch and the click does nothing.
                    if (tvStart.getTag().equals(1)) {

                        //Todo Save Route Start Bitmap
                        if (photoBitmap != null) {

                            askPermissionMap();

                        } else {
                            //TODO problem in image capture
                            App.showSnackBar(tvStart, "Please Capture Image");
                            getImageFromCamera();
                        }


                    } else if (tvStart.getTag().equals(2)) {

                        //TODO Finish Route Page
                        if (photoBitmap != null) {
                            // The upload starts 500 ms after the click, and the network check runs
                            // at that moment rather than at click time.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (App.isInternetAvail(getContext())) {

                                        asyncAddRoute();

                                    } else {
                                        App.showSnackBar(tvStart, getString(R.string.strNetError));
                                    }
                                }
                            }, 500);

                        } else {
                            //TODO problem in image capture
                            App.showSnackBar(tvStart, "Please Capture Image");
                            getImageFromCamera();
                        }

                    }

                }
            });

            // On the Stop screen, back asks for confirmation, because leaving would drop the route
            // being finished. Otherwise it goes straight to ActDashboard.
            rlBackCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Todo Act Dashboard
                    if (tagCreateRouteSavePhotoName != null &&
                            tagCreateRouteSavePhotoName.equalsIgnoreCase("Stop")) {
                        onBackAlertMessages();

                    } else {

                        Intent intent = new Intent(getContext(), ActDashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        App.myFinishActivityRefresh(getActivity(), intent);

                    }


                }
            });

            //end****** Button Click Listener
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    App.showLog(TAG, "keyCode: " + keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        App.showLog(TAG, "onKey Back listener is working!!!");
                        rlBackCamera.performClick();
                        return true;
                    } else
                        return false;
                }
            });

            // Called last, so a NumberFormatException from an unparsable start coordinate, caught
            // below, skips nothing else in setup.
            getAddress();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // **************** Camera Essentials ********************************

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private int mCameraID;
    private String mFlashMode;

    /**
     * Decodes a captured file at half size, turns it by its EXIF orientation and makes it the
     * current photo. ORIENTATION_ROTATE_90 gives 90 degrees, and NORMAL or an unknown tag gives 0.
     * With inSampleSize 2 each side is halved, so a 4000x3000 file decodes to 2000x1500 before
     * rotation. The result goes to img_preview2 and photoBitmap and is then written through
     * saveBitmapImage.
     */
    public static void rotate_Image(Bitmap bmp, File mFile) {
        try {
            int rotate = 0;
            ExifInterface exif = new ExifInterface(mFile.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            FileInputStream in = new FileInputStream(mFile);
            Bitmap photo = BitmapFactory.decodeStream(in,
                    null, options);
            in.close();

            // The filter flag set to true smooths the pixels during the rotation; with rotate 0
            // the matrix is identity and only a copy is made.
            Bitmap rotatedBitmap = Bitmap.createBitmap(photo, 0, 0,
                    photo.getWidth(), photo.getHeight(), matrix, true);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            img_preview2.setImageBitmap(rotatedBitmap);
            photoBitmap = rotatedBitmap;

            saveBitmapImage();

        } catch (IOException e) {
            // Only I/O errors and OutOfMemoryError are caught here, so photoBitmap keeps its
            // earlier value when decoding fails for these reasons.
            Log.w("TAG", "-- Error in setting image");
        } catch (OutOfMemoryError oom) {
            Log.w("TAG", "-- OOM Error in setting image");
        }
    }

    /**
     * Static entry point for a bitmap already decoded elsewhere. It shows the bitmap, makes it the
     * current photo and saves it under strFileName. It relies on img_preview2 still being set,
     * which onDestroy undoes.
     */
    public static void setImg(Bitmap photo) {
        try {
            img_preview2.setImageBitmap(photo);

            photoBitmap = photo;

            //Todo Save in Bitmap
            saveBitmapImage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the system camera app with an output file in the app folder. The file is Stop.jpg
     * when tvStart has tag 2 and Start.jpg otherwise, which is the pair asyncAddRoute later
     * uploads.
     */
    private void getImageFromCamera() {
        App.showLog(TAG, "From CAMERA Setting Capture TRUE");
        try {
            File outputFilePath = new File(sdCardPath + "/" + App.APP_FOLDERNAME);
            if (!outputFilePath.exists()) {
                outputFilePath.mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (tvStart.getTag().equals(2)) {
                strFileName = "Stop.jpg";
            } else {
                strFileName = "Start.jpg";
            }

            File file = new File(sdCardPath, "/" + App.APP_FOLDERNAME + "/" + strFileName);

            // FileProvider gives the camera app a content Uri it can write to; the authority
            // string must match the provider declared for the app.
            mImageCaptureUri = FileProvider.getUriForFile(getActivity(), "com.renlara.fileprovider", file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            // Cleared so the start button refuses to continue until the new image has been
            // delivered and stored.
            photoBitmap = null;

            // Started on the activity, so the result with code 104 goes to the host activity's
            // onActivityResult rather than to this fragment.
            getActivity().startActivityForResult(intent, CAMERA_REQESTCODE);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Copies each route argument only when it is present and non-empty, so missing ones keep their
     * defaults. tagCreateRouteSavePhotoName is static, so without the argument it keeps the value
     * a previous instance set. Null arguments throw, are caught here, and leave every field
     * unchanged.
     */
    private void getIntentData() {
        //Getting Intent Extra Data here
        try {
            if (getArguments().getString(AppFlags.tagCreateRouteSavePhotoName) != null && getArguments().getString(AppFlags.tagCreateRouteSavePhotoName).length() > 0) {
                tagCreateRouteSavePhotoName = getArguments().getString(AppFlags.tagCreateRouteSavePhotoName);

                App.showLog("==CameraFragment====" + "tagCreateRouteSavePhotoName==" + tagCreateRouteSavePhotoName);

            }


            if (getArguments().getString(AppFlags.tagStPtLat) != null && getArguments().getString(AppFlags.tagStPtLat).length() > 0) {
                tagStPtLat = getArguments().getString(AppFlags.tagStPtLat);

                App.showLog("==CameraFragment====" + "tagStPtLat==" + tagStPtLat);
            }

            if (getArguments().getString(AppFlags.tagStPtLng) != null && getArguments().getString(AppFlags.tagStPtLng).length() > 0) {
                tagStPtLng = getArguments().getString(AppFlags.tagStPtLng);

                App.showLog("==CameraFragment====" + "tagStPtLng==" + tagStPtLng);
            }

            if (getArguments().getString(AppFlags.tagEnPtLat) != null && getArguments().getString(AppFlags.tagEnPtLat).length() > 0) {
                tagEnPtLat = getArguments().getString(AppFlags.tagEnPtLat);

                App.showLog("==CameraFragment====" + "tagEnPtLat==" + tagEnPtLat);
            }

            if (getArguments().getString(AppFlags.tagEnPtLng) != null && getArguments().getString(AppFlags.tagEnPtLng).length() > 0) {
                tagEnPtLng = getArguments().getString(AppFlags.tagEnPtLng);

                App.showLog("==CameraFragment====" + "tagEnPtLng==" + tagEnPtLng);
            }

            if (getArguments().getString(AppFlags.tagStPtLocality) != null && getArguments().getString(AppFlags.tagStPtLocality).length() > 0) {
                tagStPtLocality = getArguments().getString(AppFlags.tagStPtLocality);

                App.showLog("==CameraFragment====" + "tagStPtLocality==" + tagStPtLocality);
            }

            if (getArguments().getString(AppFlags.tagEnPtLocality) != null && getArguments().getString(AppFlags.tagEnPtLocality).length() > 0) {
                tagEnPtLocality = getArguments().getString(AppFlags.tagEnPtLocality);

                App.showLog("==CameraFragment====" + "tagEnPtLocality==" + tagEnPtLocality);
            }

            if (getArguments().getString(AppFlags.tagTotalRouteKM) != null && getArguments().getString(AppFlags.tagTotalRouteKM).length() > 0) {
                tagTotalRouteKM = getArguments().getString(AppFlags.tagTotalRouteKM);

                App.showLog("==CameraFragment====" + "tagTotalRouteKM==" + tagTotalRouteKM);
            }

            if (getArguments().getString(AppFlags.tagTotalRouteTime) != null && getArguments().getString(AppFlags.tagTotalRouteTime).length() > 0) {
                tagTotalRouteTime = getArguments().getString(AppFlags.tagTotalRouteTime);

                App.showLog("==CameraFragment====" + "tagTotalRouteTime==" + tagTotalRouteTime);
            }

            if (getArguments().getString(AppFlags.tagTotalRouteTimeTextHMS) != null && getArguments().getString(AppFlags.tagTotalRouteTimeTextHMS).length() > 0) {
                tagTotalRouteTimeTextHMS = getArguments().getString(AppFlags.tagTotalRouteTimeTextHMS);

                App.showLog("==CameraFragment====" + "tagTotalRouteTimeTextHMS==" + tagTotalRouteTimeTextHMS);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the three values that the else branch of onCreate reads back under the same keys.
        savedInstanceState.putInt(CAMERA_ID_KEY, mCameraID);
        savedInstanceState.putString(CAMERA_FLASH_KEY, mFlashMode);
        savedInstanceState.putParcelable(IMAGE_INFO, mImageParameters);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Animates the top and bottom cover views over 800 ms with ease-in-out, each sized by a
     * ResizeAnimation built from the current image parameters.
     */
    private void resizeTopAndBtmCover(final View topCover, final View bottomCover) {
        try {
            App.showLog("==topCover==" + topCover.getHeight());

            // this will animate the top or bottom cover heights by the calculated cover height

            // top cover
            ResizeAnimation topCoverAnimation = new ResizeAnimation(topCover, mImageParameters);
            topCoverAnimation.setDuration(800);
            topCoverAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            topCover.startAnimation(topCoverAnimation);


            //bottom cover
            ResizeAnimation bottomCoverAnimation = new ResizeAnimation(bottomCover, mImageParameters);
            bottomCoverAnimation.setDuration(800);
            bottomCoverAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomCover.startAnimation(bottomCoverAnimation);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open a camera
     *
     * @param id the camera id
     */
    @SuppressWarnings("deprecation")
    private void getCamera(int id) {
        try {
            // On failure mCamera keeps its previous value, which is null when called from
            // restartPreview, and the later preview setup throws inside its own catch.
            mCamera = Camera.open(id);
        } catch (Exception e) {
            Log.d(TAG, "Can't open camera with id " + id);
            e.printStackTrace();
        }
    }

    /**
     * Restart the camera preview
     */
    private void restartPreview() {
        // The old camera is released before reopening, because Camera.open fails while the same
        // camera is still held.
        try {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }

            getCamera(mCameraID);
            startCameraPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Start the camera preview
     */
    private void startCameraPreview() {
        try {

            // Orientation and parameters are set before the surface is attached and the preview
            // started, so the first frames come out with the right size and rotation.
            determineDisplayOrientation();
            setupCamera();

            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                Log.d(TAG, "Can't start camera preview due to IOException " + e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine the camera preview orientation
     */
    private void determineDisplayOrientation() {
        try {

            // Works out the clockwise rotation for the preview from the sensor's mounting angle
            // and the current screen rotation.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraID, cameraInfo);

            //Clockwise rotation needed to align the window display to the natural position
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

            int degrees = 0;

            switch (rotation) {
                case Surface.ROTATION_0: {
                    degrees = 0;
                    break;
                }
                case Surface.ROTATION_90: {
                    degrees = 90;
                    break;
                }
                case Surface.ROTATION_180: {
                    degrees = 180;
                    break;
                }
                case Surface.ROTATION_270: {
                    degrees = 270;
                    break;
                }
            }

            int displayOrientation;

            //CameraInfo.Orientation is the angle relative to the natural position of the device
            // in clockwise rotation (angle that is rotated clockwise from the natural position)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                //Compensate for the left/right mirror effect
                displayOrientation = (cameraInfo.orientation + degrees) % 360;
                displayOrientation = (360 - displayOrientation) % 360;
            } else {
                // For a back camera, the screen rotation is subtracted: sensor 90 at ROTATION_0
                // gives (90-0+360)%360=90, and at ROTATION_90 it gives 0. The +360 keeps the value
                // non-negative.
                displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
            }

            mImageParameters.mDisplayOrientation = displayOrientation;
            // Layout orientation keeps the raw screen rotation in degrees, separate from the
            // corrected display orientation.
            mImageParameters.mLayoutOrientation = degrees;

            mCamera.setDisplayOrientation(mImageParameters.mDisplayOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup the camera parameters
     */
    private void setupCamera() {
        try {
            // Preview sizes are capped at 640 px wide and picture sizes at 1280 px, both chosen
            // with the same 4:3 test in determineBestSize.
            Camera.Parameters parameters = mCamera.getParameters();

            Camera.Size bestPreviewSize = determineBestPreviewSize(parameters);
            Camera.Size bestPictureSize = determineBestPictureSize(parameters);

            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);

            // Continuous-picture focus is set only when the device lists it; otherwise the default
            // focus mode stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine the preview size and calculate the preview parameters
     *
     @param parameters the parameters
     @return best preview size
     */
    private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
        // Uses the 640-pixel width limit for preview sizes.
        return determineBestSize(parameters.getSupportedPreviewSizes(), PREVIEW_SIZE_MAX_WIDTH);
    }

    /**
     * Determine the picture size
     *
     @param parameters the parameters
     @return best picture size
     */
    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        // Uses the 1280-pixel width limit for picture sizes.
        return determineBestSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Determine the best size for a list of sizes given a maximum allowable size
     *
     @param sizes         the list of sizes
     @param widthThreshold the max allowable width
     @return the best size
     */
    private Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        Camera.Size size;
        int numOfSizes = sizes.size();

        for (int i = 0; i < numOfSizes; i++) {
            size = sizes.get(i);
            // Aspect test uses integer division, so it is approximate. 640x480 gives 160 == 160
            // and matches; 1280x720 gives 320 vs 240 and does not. Among matches up to
            // widthThreshold the widest wins.
            boolean isDesireRatio = (size.width / 4) == (size.height / 3);
            boolean isBetterSize = (bestSize == null) || size.width > bestSize.width;

            if (isDesireRatio && isBetterSize && size.width <= widthThreshold) {
                bestSize = size;
            }
        }

        // When no size passes the ratio and width tests, the last listed size is used. An empty
        // list throws IndexOutOfBoundsException here.
        if (bestSize == null) {
            Log.d(TAG, "cannot find the best camera size");
            return sizes.get(sizes.size() - 1);
        }
        return bestSize;
    }

    /**
     * Get the front camera ID
     */
    private int getFrontCameraID() {
        // Returns the CAMERA_FACING_FRONT constant as the id passed to Camera.open, or the back id
        // when the device reports no front camera.
        PackageManager pm = getActivity().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return CameraInfo.CAMERA_FACING_FRONT;
        }
        return getBackCameraID();
    }

    /**
     * Get the back camera ID
     */
    private int getBackCameraID() {
        // Returns the CAMERA_FACING_BACK constant, which onCreate stores as the id passed to
        // Camera.open.
        return CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Take a picture
     */
    private void takePicture() {
        try {
            App.showLog("==CameraFragment====takePicture()==");

            // Takes a picture only while mIsSafeToTakePhoto is true. The orientation is fixed at
            // that moment, so onPictureTaken rotates the shot for how the phone was held when the
            // shutter fired.
            if (mIsSafeToTakePhoto) {
                mOrientationListener.rememberOrientation();
                //Shutter callback occurs after the image is captured. This can be used to trigger a sound to let the user know that image has been captured.
                //Raw callback occurs when the raw image data is available
                //postView callback occurs when a scaled, fully processed postView image is available.
                mCamera.takePicture(null, null, null, this);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Releases the camera as soon as the fragment stops being visible so other apps can open
        // it, and stores the flash mode so the next onCreate picks it up.
        mOrientationListener.disable();

        //stop the camera preview when the fragment is no longer visible
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        CameraSettingPreferences.saveCameraFlashMode(getActivity(), mFlashMode);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        //stop the camera preview when the fragment is no longer visible

        mOrientationListener.disable();
        // Repeats the release in case onStop did not run first. The mCamera null check makes a
        // second release harmless.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        CameraSettingPreferences.saveCameraFlashMode(getActivity(), mFlashMode);
        // The static preview views are cleared so the destroyed layout is not held through the
        // class; static helpers called after this point have no view to draw into.
        img_preview = null;
        img_preview2 = null;

        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder must be stored before startCameraPreview, which attaches the camera to it.
        mSurfaceHolder = holder;
        startCameraPreview();

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        //the surface has changed size
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        //empty. Take care of releasing the Camera preview in your activity.
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        try {
            App.showLog("==CameraFragment====111==onPictureTaken()==");
            // The computed rotation is not used here; the turn applied below comes only from
            // isPortrait.
            getPhotoRotation();
            App.showLog("==isPortrait==" + isPortrait(mOrientationListener.getRememberedNormalOrientation()));

            if (mImageParameters == null) {
                return;
            }

            Bitmap simpleBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix matrix = new Matrix();
            matrix.postScale(1, 1);
            App.showLog("==CameraFragment====222==onPictureTaken()==simple bitmap==created");
            if (isPortrait(mOrientationListener.getRememberedNormalOrientation())) {
                matrix.postRotate(90);
            } else {
                matrix.postRotate(0);
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(simpleBitmap, 0, 0, simpleBitmap.getWidth(), simpleBitmap.getHeight(), matrix, true);

            App.showLog("==CameraFragment====333==onPictureTaken()==rotatedBitmap==created");
            savePicture(getActivity(), cropToSquare(App.getResizedBitmap(rotatedBitmap,500)));

            App.showLog("==CameraFragment====444==onPictureTaken()==photoUri==ceated");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces a centred square thumbnail, then cuts a band from it: 50 px off the top and the
     * right, and 100 px off the height. A 500x500 input gives a 500x500 thumbnail, x=0, then a
     * region at (0,50) of 450x400. Any failure, including a region outside the thumbnail, returns
     * null.
     */
    public static Bitmap cropToSquare(Bitmap bitmap){
        Bitmap dstBmp=null;
        try {
            int dimension = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();

            // OPTIONS_RECYCLE_INPUT frees the input bitmap, so the caller must not use it after
            // this call.
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            int width = thumbImage.getWidth();
            int height = thumbImage.getHeight();
            int min = width > height ? height : width;
            int newHeight = height > width ? height - (height - width) : height;

            int x = (width - height) / 2;
            if (x < 0) x = 0;

            int y = (height - width) / 2;
            App.showLog("====");
            dstBmp = Bitmap.createBitmap(
                    thumbImage,
                    x,
                    50,
                    min-50,
                    newHeight-100
            );

        }catch( Exception e){
            e.printStackTrace();
        }
        return dstBmp;
    }

    /**
     * Determine if the device is oriented in portrait mode
     *
     @param orientation orientation of the device
     @return true if in portrait mode
     */
    private boolean isPortrait(int orientation) {
        // With THRESHOLD 10, angles 0 to 10 and 350 to 360 count as portrait. Values from
        // CameraOrientationListener are normalized to 0, 90, 180 or 270, so among those only 0
        // passes.
        return (orientation >= (360 - THRESHOLD) && orientation <= 360) || (orientation >= 0 && orientation <= THRESHOLD);
    }

    /**
     * Get the photo rotation required for the photo orientation
     *
     @return rotation angle
     */
    private int getPhotoRotation() {
        // Combines the sensor mounting angle with the remembered device angle. A back camera at 90
        // held at 90 gives (90+90)%360=180, and a front camera at 270 held at 90 gives
        // (270-90+360)%360=180. An error yields 0.
        int rotation;
        try {
            int orientation = mOrientationListener.getRememberedNormalOrientation();
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(mCameraID, info);

            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {
                rotation = (info.orientation + orientation) % 360;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rotation = 0;
        }
        return rotation;
    }

    /**
     * Crops to a centred square of the shorter side and writes it as JPEG quality 100 to the app
     * folder, named after tagCreateRouteSavePhotoName plus ".jpg"; "Start" gives Start.jpg. It
     * then asks the media scanner to index the file. It returns the file Uri, or null when an
     * error occurs before the Uri is built.
     */
    public static Uri savePicture(Context context, Bitmap bitmap) {
        Uri uri = null;
        try {
            int dimension = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();

            Bitmap bitmapFinal = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            File file = new File(sdCardPath, File.separator + App.APP_FOLDERNAME + File.separator + tagCreateRouteSavePhotoName + ".jpg");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmapFinal.compress(Bitmap.CompressFormat.JPEG, 100, out);

                // try-with-resources closes the stream even when the write throws; that
                // IOException is caught just below, so the scan broadcast is still sent.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(out.toByteArray());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            App.showLog("=============Your picture is saved at.." + file.getAbsolutePath() + "====================");
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            uri = Uri.fromFile(file);
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    private void setApiData() {
        try {
            // Base URL and Gson conversion are set here once; every ApiService call made by this
            // fragment goes through this instance.
            retrofitApiCall = new Retrofit.Builder()
                    .baseUrl(App.strBaseHostUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofitApiCall.create(ApiService.class);

            // The dialog is built with the fragment's context during onCreate; asyncAddRoute shows
            // it, and every callback path dismisses it.
            customProgressDialog = new CustomProgressDialog(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the finished route as a multipart request: the route fields, the stored point list
     * in square brackets, the geocoded place names, the device and session values from
     * preferences, and the start and end photos. It shows the progress dialog until the callback
     * runs.
     */
    public void asyncAddRoute() {
        try {
            customProgressDialog.show();

            // Only logs the stored distance; the distance value sent below is the same field
            // either way.
            if (tagTotalRouteKM != null && tagTotalRouteKM.length() > 0) {
                App.showLog("===total meters===" + tagTotalRouteKM);

            }

            File startFile = new File(sdCardPath, "/" + App.APP_FOLDERNAME + "/Start.jpg");
            File endFile = new File(sdCardPath, "/" + App.APP_FOLDERNAME + "/Stop.jpg");

            // A photo file that does not exist is replaced by ProfPhoto.jpg from the same folder,
            // so the request always carries two file parts.
            if (!startFile.exists()) {
                startFile = new File(sdCardPath, "/" + App.APP_FOLDERNAME + "/ProfPhoto.jpg");
            }
            if (!endFile.exists()) {
                endFile = new File(sdCardPath, "/" + App.APP_FOLDERNAME + "/ProfPhoto.jpg");
            }

            App.showLog("==startFile==" + startFile);
            App.showLog("==endFile==" + endFile);


            // Each file is streamed as a form-data part named st_pic or ed_pic with its own file
            // name.
            RequestBody requestBodyStartImage = RequestBody.create(MediaType.parse("multipart/form-data"), startFile);
            MultipartBody.Part profileImage = MultipartBody.Part.createFormData("st_pic", startFile.getName(), requestBodyStartImage);

            RequestBody requestBodyEndImage = RequestBody.create(MediaType.parse("multipart/form-data"), endFile);
            MultipartBody.Part profileImage2 = MultipartBody.Part.createFormData("ed_pic", endFile.getName(), requestBodyEndImage);


            App.showLogApi(App.OP_ADD_ROUTE, App.OP_ADD_ROUTE
                    + "&uid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strUserId)
                    + "&st_pt_lat=" + tagStPtLat
                    + "&st_pt_lon=" + tagStPtLng
                    + "&ed_pt_lat=" + tagEnPtLat
                    + "&ed_pt_lon=" + tagEnPtLng
                    + "&time=" + tagTotalRouteTime
                    + "&length=" + tagTotalRouteKM
                    + "&locality=" + tagStPtLocality
                    + "&json_array=" + "[" + App.sharePrefrences.getStringPref(PreferencesKeys.strRouteJson) + "]"
                    + "&country=" + strCountryName
                    + "&state=" + strStateName
                    + "&city=" + strCityName
                    + "&platform=" + App.APP_PLATFORM
                    + "&app_mode=" + App.APP_MODE
                    + "&device_id=" + App.sharePrefrences.getStringPref(PreferencesKeys.strDeviceId)
                    + "&android_token=" + App.sharePrefrences.getStringPref(PreferencesKeys.strDeviceId)
                    + "&accessToken=" + App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken)
                    + "&st_pic=" + startFile.getAbsolutePath()
                    + "&ed_pic=" + endFile.getAbsolutePath());


            // The stored route JSON is a string of point objects, each followed by a comma; it is
            // wrapped in square brackets here to form the array text sent as json_array.
            RequestBody jsonArrayRoute = App.createPartFromString("[" + App.sharePrefrences.getStringPref(
                    PreferencesKeys.strRouteJson) + "]");

            // The stored device id is passed for both the device_id and the android_token fields,
            // matching the logged request above.
            callApiMethod = apiService.addRoute(
                    App.OP_ADD_ROUTE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strUserId),
                    tagStPtLat,
                    tagStPtLng,
                    tagEnPtLat,
                    tagEnPtLng,
                    tagTotalRouteTime,
                    tagTotalRouteKM,
                    tagStPtLocality,
                    jsonArrayRoute,
                    strCountryName,
                    strStateName,
                    strCityName,
                    App.APP_PLATFORM,
                    App.APP_MODE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strDeviceId),
                    App.sharePrefrences.getStringPref(PreferencesKeys.strDeviceId),
                    App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken),
                    profileImage,
                    profileImage2
            );

            App.showLog("============Yes Both Start/Stop image added=========");


            // enqueue runs the request off the main thread and calls back on the main thread, so
            // the callbacks below may touch views directly.
            callApiMethod.enqueue(new Callback<CommonResponse>() {
                @SuppressLint("NewApi")
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    try {
                        // Dismissed first so that every outcome of the response, including a
                        // thrown exception, clears the dialog.
                        customProgressDialog.dismiss();

                        CommonResponse commonResponse = response.body();
                        // A null body means an unsuccessful HTTP response or a body that could not
                        // be converted. Only when an error body exists does the code log it and
                        // thin the stored route points.
                        if (commonResponse == null) {
                            App.showLog("Test---null response--", "==Something wrong=");
                            ResponseBody error = response.errorBody();
                            if (error != null) {
                                try {
                                    App.showLogResponce(TAG + "_errcall_" + App.OP_ADD_ROUTE, error.string());
                                    App.showLog("Test---register simple----error-", "" + error.string());

                                    App.sharePrefrences.setPref(PreferencesKeys.strRouteJson, "");
                                    String routeJson = "";

                                    // thin out the stored route points
                                    // From the end, so a removal shifts no point still to be judged.
                                    for (int i = App.jsonArrayRoute.length() - 1; i >= 0; i--) {
                                        // Keeps indices divisible by 3 and the last index and
                                        // removes the rest. For 8 points (0 to 7), 7, 6, 3 and 0
                                        // remain. The last-index test uses the current length,
                                        // which still points at the original last point because
                                        // that point is never removed.
                                        if (!(i % 3 == 0 || i == 0 || i == App.jsonArrayRoute.length() - 1)) {
                                            App.jsonArrayRoute.remove(i);
                                        }

                                    }

                                    // Rebuilds the stored text as each remaining point's string
                                    // followed by a comma, the same form asyncAddRoute brackets
                                    // before sending.
                                    for (int j = 0; j < App.jsonArrayRoute.length(); j++) {
                                        routeJson += App.jsonArrayRoute.get(j).toString() + ",";
                                    }

                                    App.sharePrefrences.setPref(PreferencesKeys.strRouteJson, routeJson);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            App.showLogApiRespose(TAG + App.OP_ADD_ROUTE, response);


                            // Only status "1" counts as success and moves on to ActFinishRoute
                            // after 280 ms; any other status leaves the user on this screen with
                            // the dialog closed.
                            if (commonResponse.status != null && commonResponse.status.length() > 0 && commonResponse.status.equalsIgnoreCase("1")) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Forwards every route value read in getIntentData,
                                        // including the end locality and the h:m:s time text,
                                        // which are not part of the upload.
                                        Intent intent = new Intent(getContext(), ActFinishRoute.class);

                                        intent.putExtra(AppFlags.tagStPtLat, tagStPtLat);
                                        intent.putExtra(AppFlags.tagStPtLng, tagStPtLng);
                                        intent.putExtra(AppFlags.tagEnPtLat, tagEnPtLat);
                                        intent.putExtra(AppFlags.tagEnPtLng, tagEnPtLng);
                                        intent.putExtra(AppFlags.tagStPtLocality, tagStPtLocality);
                                        intent.putExtra(AppFlags.tagEnPtLocality, tagEnPtLocality);
                                        intent.putExtra(AppFlags.tagTotalRouteKM, tagTotalRouteKM);
                                        intent.putExtra(AppFlags.tagTotalRouteTime, tagTotalRouteTime);
                                        intent.putExtra(AppFlags.tagTotalRouteTimeTextHMS, tagTotalRouteTimeTextHMS);


                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.myStartActivity(getActivity(), intent);
                                        getActivity().finish();
                                    }
                                }, 280);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        customProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    t.printStackTrace();

                    // A network or conversion failure only logs and closes the dialog; the user
                    // stays on this screen and can tap the button again.
                    customProgressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            customProgressDialog.dismiss();
        }
    }

    private Dialog dialogBack = null;
    /**
     * Asks for confirmation before leaving the Stop screen. A dialog already showing is dismissed
     * and reused; otherwise a new Dialog is created, so the layout and listeners are set afresh
     * each time.
     */
    private void onBackAlertMessages() {
        String strYes = "Yes";
        String strNo = "No";
        if (dialogBack != null && dialogBack.isShowing()) {
            dialogBack.dismiss();
        } else {
            dialogBack = new Dialog(getActivity());
        }

        dialogBack.setContentView(R.layout.popup_exit);

        TextView tvMessage = (TextView) dialogBack.findViewById(R.id.tvMessage);
        TextView tvCancel = (TextView) dialogBack.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) dialogBack.findViewById(R.id.tvOk);

        String strMessage = getResources().getString(R.string.alert_create_route_back);

        App.showLog("==al-msg====strMessage====" + strMessage);
        App.showLog(new StringBuilder().append("==al-0=====strYes===").append(strYes).toString());
        App.showLog(new StringBuilder().append("==al-1====strNo====").append(strNo).toString());

        tvMessage.setText(strMessage);
        tvCancel.setText(strNo);
        tvOk.setText(strYes);

        tvMessage.setTypeface(App.getFont_Regular());
        tvCancel.setTypeface(App.getFont_Regular());
        tvOk.setTypeface(App.getFont_Regular());

        dialogBack.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons act after a 500 ms delay; No only closes the dialog.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dialogBack.dismiss();
                    }
                }, 500);
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Yes closes the dialog and opens ActDashboard in a cleared task.
                        dialogBack.dismiss();

                        //Todo Act Dashboard
                        Intent intent = new Intent(getActivity(), ActDashboard.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.myStartActivity(getActivity(), intent);

                    }
                }, 500);
            }
        });
    }

    /**
     * Tracks device tilt in four steps and can freeze the latest one for later use when a picture
     * is taken.
     */
    private static class CameraOrientationListener extends OrientationEventListener {

        private int mCurrentNormalizedOrientation;
        private int mRememberedNormalOrientation;

        public CameraOrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN, reported when the device lies flat, is skipped, so the last
            // known angle stays in effect.
            if (orientation != ORIENTATION_UNKNOWN) {
                mCurrentNormalizedOrientation = normalize(orientation);
            }
        }

        /**
         * @param degrees Amount of clockwise rotation from the device's natural position
         * @return Normalized degrees to just 0, 90, 180, 270
         */
        private int normalize(int degrees) {
            // Buckets the angle into 90-degree steps centred on each axis: 45 gives 0, 46 gives
            // 90, 315 gives 270 and 316 gives 0.
            if (degrees > 315 || degrees <= 45) {
                return 0;
            }

            if (degrees > 45 && degrees <= 135) {
                return 90;
            }

            if (degrees > 135 && degrees <= 225) {
                return 180;
            }

            if (degrees > 225 && degrees <= 315) {
                return 270;
            }

            throw new RuntimeException("The physics as we know them are no more. Watch out for anomalies.");
        }

        public void rememberOrientation() {
            // Copies the current step; takePicture calls this before the shutter so that the
            // capture angle is kept.
            mRememberedNormalOrientation = mCurrentNormalizedOrientation;
        }

        public int getRememberedNormalOrientation() {
            // Re-reads the current step before returning, so the value is the orientation at the
            // time of this call rather than the one stored when takePicture ran.
            rememberOrientation();
            return mRememberedNormalOrientation;
        }
    }

    /**
     * Writes photoBitmap to the app folder under strFileName as PNG, whatever the extension in
     * that name. Nothing happens when there is no photo, and errors are printed while the stream
     * is still closed in the finally block.
     */
    public static void saveBitmapImage() {

        if (photoBitmap != null) {
            FileOutputStream out = null;
            try {
                File file = new File(sdCardPath, "/" + App.APP_FOLDERNAME + "/" + strFileName);

                out = new FileOutputStream(file);

                // PNG is a lossless format, the compression factor (100) is ignored
                if (photoBitmap.getHeight() > 800){
                    /*Todo Resize Captured Image*/
                    App.showLog("==Resize to ===800===");
                    // Images taller than 800 px are passed to App's resize with 800 before
                    // writing, and photoBitmap is replaced by the resized copy, so later uses see
                    // the smaller image.
                    photoBitmap = App.getResizedBitmap(photoBitmap, 800);
                    photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    App.showLog("===else==100=");
                    photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Shared with ResizeAnimation and persisted through onSaveInstanceState; onPictureTaken does
     * nothing while it is null.
     */
    private ImageParameters mImageParameters;
    private CameraOrientationListener mOrientationListener;
    /**
     * Raw angle written by myOrientationEventListener; the camera code reads mOrientationListener
     * instead.
     */
    int orientation = 0;
    OrientationEventListener myOrientationEventListener;
    // request code of the camera capture intent
    int CAMERA_REQESTCODE = 104;
    /**
     * Gate for takePicture; a capture only happens while it is true.
     */
    private boolean mIsSafeToTakePhoto = false;

    /**
     * Width within which we're trying to keep the picture size close to possible.
     * Since front cameras don't usually support large resolutions, it's used to
     * set the upper bound of the preview size.
     */
    private static final int PREVIEW_SIZE_MAX_WIDTH = 640;

    /**
     * Width within which we're trying to keep the picture size close to possible.
     */
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;


    /**
     * The tolerance within which the device's "normal" orientation is considered
     * portrait rather than landscape. By default it's set to 10 degrees from the
     * vertical/horizontal
     */
    int THRESHOLD = 10;

    /**
     * Reverse-geocodes the start point into country, city and state for the upload. Each value is
     * taken only when the first address has it, so missing parts keep their defaults, and an empty
     * result changes nothing. Only IOException is caught here; a parse error from the coordinates
     * reaches onViewCreated's catch.
     */
    private void getAddress() {
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

            // Asks for at most one address, so only index 0 is read below.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(tagStPtLat), Double.parseDouble(tagStPtLng), 1);

            if (addresses.size() > 0) {
                if (addresses.get(0) != null && addresses.get(0).getCountryName() != null) {
                    strCountryName = addresses.get(0).getCountryName();
                    App.showLog("==strCountryName==" + strCountryName);
                } else {
                    App.showLog("==444==addresses.get(0)--null--strCountryName-");
                }

                if (addresses.get(0) != null && addresses.get(0).getLocality() != null) {
                    strCityName = addresses.get(0).getLocality();
                    App.showLog("==strCityName==" + strCityName);
                } else {
                    App.showLog("==444==addresses.get(0)--null--strCityName-");
                }

                if (addresses.get(0) != null && addresses.get(0).getAdminArea() != null) {
                    strStateName = addresses.get(0).getAdminArea();
                    App.showLog("==strStateName==" + strStateName);
                } else {
                    App.showLog("==444==addresses.get(0)--null--strStateName-");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
