/*
 * Full-screen guide screen whose OK button is handled by GuideOkClickListener. Leaving with the
 * back key goes through finishWithResult, which sets result code 5964 with an empty intent before
 * finishing.
 */
package com.draratro.motionshot.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

public class GuideActivity extends Activity
{
    
    void finishWithResult()
    {
        Intent data = new Intent();
        setResult(5964, data);
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        AppUtils.setFullscreen(this);
        
        setContentView(R.layout.activity_guide);
        
        View Ok = findViewById(R.id.buttonGuideOk);
        Ok.setOnClickListener(new GuideOkClickListener(this));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        switch (keyCode)
        {
            // Back returns true and skips the default handling; every other key is passed to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
    
}
