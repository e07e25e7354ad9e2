// Stand-in for AndBase's AbBaseActivity, written from the app's callers.
package com.andbase.library.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.andbase.library.http.AbHttpUtil;

/**
 * Base activity of the app's screens. It only hands out the shared HTTP tool.
 */
public class AbBaseActivity extends AppCompatActivity {

    /** The shared AbHttpUtil singleton, set before a subclass's super.onCreate() returns. */
    public AbHttpUtil httpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtil = AbHttpUtil.getInstance(this);
    }
}
