/* Stand-in for the maker's shared opinion box screen, outside code that can't be had. */
package com.draratro.common.opinionBox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.draratro.motionshot.R;

/**
 * Opinion box: the user writes an opinion and sends it on to an app of their choice.
 */
public class V1Activity extends Activity implements View.OnClickListener {
    private EditText opinion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinion_box);
        opinion = (EditText) findViewById(R.id.editTextOpinion);
        findViewById(R.id.buttonOpinionSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_opinion_box));
        send.putExtra(Intent.EXTRA_TEXT, opinion.getText().toString());
        startActivity(send);
        finish();
    }
}
