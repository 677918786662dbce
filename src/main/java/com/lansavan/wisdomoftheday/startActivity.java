/*
 * Shows the start layout, launches mainActivity, then finishes itself so that pressing back from
 * mainActivity does not return here.
 */
package com.lansavan.wisdomoftheday;

import android.content.Intent;
import android.os.Bundle;

import com.lansavan.businessquotes.R;

public class startActivity extends baseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        startActivity(new Intent(getApplicationContext(), mainActivity.class));
        finish();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
}
