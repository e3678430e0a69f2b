// Stand-in for the image picker library (in.mayanknagwanshi, not served here): gallery/camera pick saved as a JPEG file.
package in.mayanknagwanshi.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageSelectActivity extends Activity {

    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra("flag_gallery", false)) {
            layout.addView(button("Gallery", new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY));
        }
        if (getIntent().getBooleanExtra("flag_camera", false)) {
            layout.addView(button("Camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
        }
        setContentView(layout);
    }

    private Button button(String text, Intent intent, int requestCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> startActivityForResult(intent, requestCode));
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap;
                if (requestCode == REQUEST_GALLERY) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    bitmap = data.getParcelableExtra("data");
                }
                if (bitmap != null) {
                    File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG,
                            getIntent().getBooleanExtra("flag_compress", false) ? 80 : 100, out);
                    out.close();
                    setResult(RESULT_OK, new Intent().putExtra("result_file_path", file.getAbsolutePath()));
                }
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
