/*
 * Displays a store's name, address and coordinates, all passed as string extras; the coordinates
 * are formatted only when both parse as numbers.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;

/**
 * 门店地址：显示门店名称、地址和经纬度（由 CarDetailActivity.storeAddress 打开，extras 均为字符串）。
 */
public class StoreAddressActivity extends AbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_address);
        /*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setText("门店地址");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*--------标题栏结束--------*/

        ((TextView) findViewById(R.id.store_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.store_address)).setText(getIntent().getStringExtra("address"));

        // lat、lon 是网页链接里的原始字符串，可能为空或不是数字
        String position;
        try {
            // parseDouble throws NullPointerException for a missing extra and
            // NumberFormatException for text such as "abc". Either one falls back to the
            // no-location line, so one bad value hides both coordinates.
            double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
            double lon = Double.parseDouble(getIntent().getStringExtra("lon"));
            position = "纬度 " + lat + ", 经度 " + lon;
        } catch (NullPointerException | NumberFormatException e) {
            position = "暂无位置信息";
        }
        ((TextView) findViewById(R.id.store_position)).setText(position);
    }
}
