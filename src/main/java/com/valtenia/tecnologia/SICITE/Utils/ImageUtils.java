package com.valtenia.tecnologia.SICITE.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valtenia.tecnologia.SICITE.R;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * With no URL the view shows the "no picture" placeholder, since Picasso refuses an empty path.
     */
    public static void LoadImageByUrl(Context context, String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.nopicture);
            return;
        }
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(imageView);
    }

    /**
     * The picture in the file as a JPEG in base64, as the server takes avatars and post pictures.
     */
    public static String ConvertBitmapTo64(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
