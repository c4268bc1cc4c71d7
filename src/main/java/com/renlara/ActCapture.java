/*
 * Reads route details from the launching intent, passes them to a CameraFragment as arguments, and
 * sends the chosen photo through a square crop. onActivityResult dispatches on the request code. A
 * gallery pick or a camera shot starts the cropper; for a camera shot, the saved file's EXIF
 * orientation is read first so the crop opens already rotated. The cropped result is decoded to a
 * bitmap and handed to CameraFragment through its static setImg. The camera path relies on
 * CameraFragment.strFileName already naming the file written under the app folder on external
 * storage.
 */
package com.renlara;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImage;
import com.renlara.camera_capture.CameraFragment;
import com.utils.AppFlags;

import java.io.File;

public class ActCapture extends AppCompatActivity {

    String TAG = "==ActCapture==";
    /**
     * Matched in onActivityResult to recognise a gallery pick.
     */
    public static final int REQUEST_PICK = 9162;
    CameraFragment fragobj;

    /**
     * Each field starts empty, and getIntentData replaces it only when the matching extra is
     * non-null and non-empty, so an empty extra leaves it as the empty string.
     */
    String tagCreateRouteSavePhotoName = "";
    String tagStPtLat = "";
    String tagStPtLng = "";
    String tagEnPtLat = "";
    String tagEnPtLng = "";
    String tagEnPtLocality = "";
    String tagStPtLocality = "";
    String tagTotalRouteKM = "";
    String tagTotalRouteTime = "";
    String tagTotalRouteTimeTextHMS = "";

    /**
     * Request code matched in onActivityResult for a camera result.
     */
    int CAMERA_REQESTCODE = 104;
    /**
     * Content URI built in the camera branch; if building it throws, the earlier value (null at
     * first) is what reaches beginCrop.
     */
    Uri mImageCaptureUri;
    /**
     * Read once when the activity is constructed; camera file paths are built from it.
     */
    String sdCardPath = Environment.getExternalStorageDirectory().toString();
    Bitmap photoBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs in a single try, so any failure is only printed and the activity stays as far
        // as it got.
        try {
            // Must run before the argument bundle is built, or the fragment would get only the
            // empty defaults.
            getIntentData();

            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            setContentView(R.layout.act_capture);

            // Uses the same AppFlags keys as the incoming extras, so the fragment reads the values
            // under the names the activity was given.
            Bundle arguments = new Bundle();
            arguments.putString(AppFlags.tagCreateRouteSavePhotoName,tagCreateRouteSavePhotoName);
            arguments.putString(AppFlags.tagStPtLat,tagStPtLat);
            arguments.putString(AppFlags.tagStPtLng,tagStPtLng);
            arguments.putString(AppFlags.tagEnPtLat,tagEnPtLat);
            arguments.putString(AppFlags.tagEnPtLng,tagEnPtLng);
            arguments.putString(AppFlags.tagStPtLocality,tagStPtLocality);
            arguments.putString(AppFlags.tagEnPtLocality,tagEnPtLocality);
            arguments.putString(AppFlags.tagTotalRouteKM,tagTotalRouteKM);
            arguments.putString(AppFlags.tagTotalRouteTime,tagTotalRouteTime);
            arguments.putString(AppFlags.tagTotalRouteTimeTextHMS,tagTotalRouteTimeTextHMS);


            fragobj = new CameraFragment();
            fragobj.setArguments(arguments);

            // Only on first creation; after recreation the fragment manager restores the fragment
            // it already holds, and the new fragobj is not attached.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        fragobj, "==CameraFragment==").commit();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }



    /**
     * Copies up to ten string extras into the fields; with no extras bundle, every field keeps its
     * empty default.
     */
    private void getIntentData() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras!=null) {
                if (extras.getString(AppFlags.tagCreateRouteSavePhotoName)!=null && extras.getString(AppFlags.tagCreateRouteSavePhotoName).length() > 0) {
                    tagCreateRouteSavePhotoName = extras.getString(AppFlags.tagCreateRouteSavePhotoName);
                    App.showLog(TAG+"==tagCreateRouteSavePhotoName=="+tagCreateRouteSavePhotoName);
                }
                if (extras.getString(AppFlags.tagStPtLat)!=null && extras.getString(AppFlags.tagStPtLat).length() > 0) {
                    tagStPtLat = extras.getString(AppFlags.tagStPtLat);
                    App.showLog(TAG+"==tagStPtLat=="+tagStPtLat);
                }
                if (extras.getString(AppFlags.tagStPtLng)!=null && extras.getString(AppFlags.tagStPtLng).length() > 0) {
                    tagStPtLng = extras.getString(AppFlags.tagStPtLng);
                    App.showLog(TAG+"==tagStPtLng=="+tagStPtLng);
                }
                if (extras.getString(AppFlags.tagEnPtLat)!=null && extras.getString(AppFlags.tagEnPtLat).length() > 0) {
                    tagEnPtLat = extras.getString(AppFlags.tagEnPtLat);
                    App.showLog(TAG+"==tagEnPtLat=="+tagEnPtLat);
                }
                if (extras.getString(AppFlags.tagEnPtLng)!=null && extras.getString(AppFlags.tagEnPtLng).length() > 0) {
                    tagEnPtLng = extras.getString(AppFlags.tagEnPtLng);
                    App.showLog(TAG+"==tagEnPtLng=="+tagEnPtLng);
                }
                if (extras.getString(AppFlags.tagStPtLocality)!=null && extras.getString(AppFlags.tagStPtLocality).length() > 0) {
                    tagStPtLocality = extras.getString(AppFlags.tagStPtLocality);
                    App.showLog(TAG+"==tagStPtLocality=="+tagStPtLocality);
                }
                if (extras.getString(AppFlags.tagEnPtLocality)!=null && extras.getString(AppFlags.tagEnPtLocality).length() > 0) {
                    tagEnPtLocality = extras.getString(AppFlags.tagEnPtLocality);
                    App.showLog(TAG+"==tagEnPtLocality=="+tagEnPtLocality);
                }
                if (extras.getString(AppFlags.tagTotalRouteKM)!=null && extras.getString(AppFlags.tagTotalRouteKM).length() > 0) {
                    tagTotalRouteKM = extras.getString(AppFlags.tagTotalRouteKM);
                    App.showLog(TAG+"==tagTotalRouteKM=="+tagTotalRouteKM);
                }
                if (extras.getString(AppFlags.tagTotalRouteTime)!=null && extras.getString(AppFlags.tagTotalRouteTime).length() > 0) {
                    tagTotalRouteTime = extras.getString(AppFlags.tagTotalRouteTime);
                    App.showLog(TAG+"==tagTotalRouteTime=="+tagTotalRouteTime);
                }
                if (extras.getString(AppFlags.tagTotalRouteTimeTextHMS)!=null && extras.getString(AppFlags.tagTotalRouteTimeTextHMS).length() > 0) {
                    tagTotalRouteTimeTextHMS = extras.getString(AppFlags.tagTotalRouteTimeTextHMS);
                    App.showLog(TAG+"==tagTotalRouteTimeTextHMS=="+tagTotalRouteTimeTextHMS);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends RESULT_OK with the URI to the parent activity when this one is embedded as a child,
     * otherwise to its own caller, then finishes.
     */
    public void returnPhotoUri(Uri uri) {
        Intent data = new Intent();
        data.setData(uri);
        if (getParent() == null) {
            setResult(RESULT_OK, data);
        } else {
            getParent().setResult(RESULT_OK, data);
        }
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays 0 unless the camera branch finds a rotation tag.
        int orientation = 0;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {//from gallery
            App.showLog(TAG,"====resultCode 0===="+resultCode);
            App.showLog("===requestCode=="+"REQUEST_PICK"+"==onActivityResult===="+requestCode);
            // A gallery image is cropped with no initial rotation.
            beginCrop(data.getData(), 0);

        } else if (requestCode == CAMERA_REQESTCODE && resultCode == RESULT_OK) {
            try {
                // The authority must match a FileProvider declared for the app, otherwise
                // getUriForFile throws and the URI is not updated.
                this.mImageCaptureUri = FileProvider.getUriForFile(this
                        , "com.renlara.fileprovider"
                        , new File(this.sdCardPath, "/" + App.APP_FOLDERNAME + "/"+CameraFragment.strFileName));

                // EXIF is read from the file path, not through the content URI.
                ExifInterface ei = new ExifInterface(String.valueOf(new File(this.sdCardPath, "/" + App.APP_FOLDERNAME + "/"+CameraFragment.strFileName)));
                int exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // ORIENTATION_ROTATE_90 yields 90, 180 yields 180 and 270 yields 270; undefined,
                // normal and any other tag values fall through and leave 0.
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Runs even after an exception above, so the crop then starts with the current URI and
            // rotation 0.
            beginCrop(this.mImageCaptureUri, orientation);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Extracts the cropper's result from the returned intent.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            App.showLog(TAG,"====resultCode 2===="+resultCode);
            // A crop left with back brings no data, and then no result.
            App.showLog(TAG,"====getUri()===="+(result != null ? result.getUri() : null));
            // All three must hold: a successful code, a parsed result and a non-null output URI.
            if (resultCode == RESULT_OK && result != null && result.getUri() != null) {
                setImageAndBitmap(result.getUri());
            } else {
                App.showLog(TAG,"resultCode is not equal to RESULT_OK");
            }
        }

    }
    /**
     * Decodes the cropped image at full size through the content resolver and passes it to
     * CameraFragment's static setter. If decoding throws, the stack trace is printed and
     * photoBitmap keeps its previous value.
     */
    private void setImageAndBitmap(Uri croppedimageUri) {

        try {
            this.photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), croppedimageUri);
            if (this.photoBitmap != null) {
                CameraFragment.setImg(photoBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the crop screen locked to a 1:1 aspect ratio and starting at the given rotation in
     * degrees. Its result comes back to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void beginCrop(Uri source, int orientation) {

        App.showLog(TAG,"====beginCrop source===="+source);
        CropImage.activity(source).setInitialRotation(orientation).setAspectRatio(1, 1).start(ActCapture.this);

    }


    /**
     * Pops the top fragment back-stack entry; the View parameter lets a layout's onClick attribute
     * call it.
     */
    public void onCancel(View v) {
        getSupportFragmentManager().popBackStack();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
