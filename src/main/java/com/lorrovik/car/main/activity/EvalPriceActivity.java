/*
 * Hosts EvalPriceFragment under a titled bar. The back button hides the soft keyboard before
 * closing, so the keyboard opened by the fragment's input does not linger after the screen ends.
 */
package com.lorrovik.car.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.fragment.EvalPriceFragment;

public class EvalPriceActivity extends AbBaseActivity {

    private MyApplication application;
    
    private TextView textView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		
        ImageView imageBack = (ImageView)findViewById(R.id.back_btn);
        
        textView = (TextView)findViewById(R.id.title_text);
        textView.setText("极速估价");
        
        imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard(v);
				finish();
			}
		});
        
        application = (MyApplication)getApplication();
        
        FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction fragmentTransaction = fragmentManager  
                .beginTransaction();  
        // A new fragment is built on every creation, but it is only added on the first one. On
        // recreation this instance is never attached.
        EvalPriceFragment fragment = new EvalPriceFragment();  
        // Added in code on the first onCreate, so the layout must provide a container with this
        // id. A recreated screen gets its form back from the fragment manager.
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.fragment_container, fragment);  
        // When nothing was added, this commits an empty transaction.
        fragmentTransaction.commit();  
	}

    public void hideKeyBoard(View view){
    	 // Hides the soft keyboard using the window token of the tapped view, before finish is
    	 // called.
    	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
    
}
