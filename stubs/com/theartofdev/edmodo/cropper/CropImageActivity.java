// Stand-in for the Android Image Cropper library's CropImageActivity: no crop screen; it turns the
// source picture by the initial rotation, centre-crops it to the aspect ratio, saves it as a JPEG in
// the cache folder and returns that file's Uri (RESULT_CANCELED with no Uri if anything fails).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri result = null;
        try {
            Intent intent = getIntent();
            Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            Matrix matrix = new Matrix();
            matrix.postRotate(intent.getIntExtra(CropImage.EXTRA_ROTATION, 0));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // Largest centred rectangle with the asked aspect ratio; the whole picture if none was set.
            int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
            int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = Math.max(1, (int) ((long) height * aspectX / aspectY));
                } else {
                    height = Math.max(1, (int) ((long) width * aspectY / aspectX));
                }
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);

            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            result = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The library reports a failed crop with its own error result code and an exception in the
        // result. This stub gives RESULT_CANCELED and a null Uri, with no error to read.
        setResult(result != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        finish();
    }
}
