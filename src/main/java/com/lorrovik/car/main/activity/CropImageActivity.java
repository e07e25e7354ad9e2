/*
 * Crops a picked photo to a square avatar. onCreate decodes the image named in the intent and
 * shows it. Once layout is done, a square frame is sized over it. The OK button calls crop, which
 * writes the result file and hands its path back to the caller. The bitmap field is set once,
 * before any of these callbacks can run, and a failed decode finishes the screen at once, so
 * neither the layout callback nor crop ever sees null.
 */
package com.lorrovik.car.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbFileUtil;
import com.andbase.library.util.AbToastUtil;
import com.lorrovik.car.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：显示 extra "PATH" 的图片和中间的正方形裁剪框。确定时把中间正方形缩放成 300×300 PNG，
 * 存到 AbFileUtil.getImageDownloadDir，以 RESULT_OK 和 extra "PATH"（新文件路径）返回；取消返回 RESULT_CANCELED。
 */
public class CropImageActivity extends AbBaseActivity {

    /** 输出边长 */
    private static final int OUT_SIZE = 300;

    /**
     * The downsampled image from decode. Both the frame size and the crop are measured against its
     * size, not the file's size.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        /*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setText("裁剪头像");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*--------标题栏结束--------*/

        bitmap = decode(getIntent().getStringExtra("PATH"));
        // decode gives null for a missing or unreadable path. Returning here means the frame, OK
        // and cancel handlers are never installed.
        if (bitmap == null) {
            AbToastUtil.showToast(this, "无法读取图片");
            finish();
            return;
        }

        final ImageView imageView = (ImageView) findViewById(R.id.crop_image);
        final View frame = findViewById(R.id.crop_frame);
        imageView.setImageBitmap(bitmap);
        // 图片按 fitCenter 显示，布局完成后把裁剪框设为显示区域的中间正方形
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // fitCenter uses one scale for both axes. For example, a 1080×1920 view showing a
                // 400×800 bitmap gives min(2.7, 2.4) = 2.4, so the frame side is 400 × 2.4 = 960
                // px.
                float scale = Math.min((float) imageView.getWidth() / bitmap.getWidth(),
                        (float) imageView.getHeight() / bitmap.getHeight());
                int side = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
                lp.width = side;
                lp.height = side;
                frame.setLayoutParams(lp);
            }
        });

        Button okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 读入图片，按 2 的幂缩小到短边不小于 OUT_SIZE，避免大照片占用过多内存。
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels. The real
        // decode below then uses the computed inSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // The sample size doubles while the next halving still leaves the short side at OUT_SIZE
        // or more. For a 3000×4000 photo: 1500, 750 and 375 all pass, 187 stops the loop, so
        // inSampleSize is 8 and the decode gives about 375×500.
        while (shortSide / (options.inSampleSize * 2) >= OUT_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 裁出中间正方形，缩放为 OUT_SIZE×OUT_SIZE，写成 PNG 后返回其路径。
     */
    private void crop() {
        // Takes the centered square of the decoded bitmap, which matches the frame drawn over the
        // view's center. For example, 375×500 gives side 375 and a top offset of (500 - 375) / 2 =
        // 62.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        Bitmap out = Bitmap.createScaledBitmap(square, OUT_SIZE, OUT_SIZE, true);
        // The timestamp gives every crop its own file, so an earlier result is never overwritten.
        File file = new File(AbFileUtil.getImageDownloadDir(this), "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            AbToastUtil.showToast(this, "保存图片失败");
            // On a write failure no result is set and the screen stays open, so the user can retry
            // or cancel.
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("PATH", file.getPath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
