/*
 * Shows the after-sales repair screen: a titled bar whose back button closes the activity, with
 * RepairCarFragment placed in fragment_container as its content.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.fragment.RepairCarFragment;

public class RepairActivity extends AbBaseActivity{

    private TextView textView;
    private MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);

        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        textView = (TextView) findViewById(R.id.title_text);

        textView.setText("售后维保");

        // 返回处理
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        application = (MyApplication)getApplication();

        // On recreation the fragment manager puts back the form it had.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            RepairCarFragment fragment = new RepairCarFragment();

            // The fragment is added, not replaced, into a container that is empty on first
            // creation; commit applies the transaction later on the main thread, not at once.
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void finish(){
        super.finish();

    }
}
