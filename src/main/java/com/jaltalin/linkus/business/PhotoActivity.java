package com.jaltalin.linkus.business;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseActivity;

/**
 * Shows a contact's photo full screen. The "data" extra is the photo as the avatar views take it
 * (a PhotoModel JSON from AppManager, a path or a URL); Glide loads it through the app's loaders.
 * A tap on the photo closes the screen.
 */
public class PhotoActivity extends BaseActivity {

    public PhotoActivity() {
        super(R.layout.activity_photo);
    }

    @Override
    public void findView() {
        ImageView photoView = findViewById(R.id.iv_photo);
        String photo = getIntent().getStringExtra("data");
        Glide.with(this)
                .load(photo)
                .into(photoView);
        photoView.setOnClickListener(v -> finish());
    }
}
