/*
 * The activity shows no view. onCreate forwards either to the camera, which writes straight into
 * the output file, or to a content picker. onActivityResult copies a picked picture into that
 * file, then finishes with the outcome. The output path travels in the starting intent, so it
 * survives re-creation.
 */
package elvitec.com.noteandmotion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a background picture through the system's own apps: the camera takes it, or the gallery
 * picks it. The picture is written to the file given, and the result is RESULT_OK once it is
 * there.
 */
public class CropActivity extends Activity {

    private static final String EXTRA_FROM_GALLERY = "fromGallery";
    private static final String EXTRA_OUT = "out";
    private static final int REQUEST_PICTURE = 1;

    private File out;

    public static Intent getJumpIntent(Context context, boolean fromGallery, File out) {
        return new Intent(context, CropActivity.class)
                .putExtra(EXTRA_FROM_GALLERY, fromGallery)
                .putExtra(EXTRA_OUT, out.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        out = new File(getIntent().getStringExtra(EXTRA_OUT));
        // On re-creation the request is already pending and is not sent again; out was still set
        // above for the coming result.
        if (savedInstanceState != null) {
            return;
        }
        Intent request;
        if (getIntent().getBooleanExtra(EXTRA_FROM_GALLERY, false)) {
            request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        } else {
            // The camera app writes to the given file URI itself, so the folder has to exist
            // first.
            out.getParentFile().mkdirs();
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        }
        startActivityForResult(request, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean ok = resultCode == RESULT_OK;
        // A picked picture arrives only as a content URI and must be copied into out; a camera
        // result is already there.
        if (ok && getIntent().getBooleanExtra(EXTRA_FROM_GALLERY, false)) {
            ok = data != null && data.getData() != null && copy(data.getData());
        }
        // The file's existence is checked too, so an OK result with no file written still gives
        // RESULT_CANCELED.
        setResult(ok && out.exists() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean copy(Uri picture) {
        try (InputStream in = getContentResolver().openInputStream(picture);
             OutputStream target = new FileOutputStream(out)) {
            // A null stream from the resolver counts as a failed copy.
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                target.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
