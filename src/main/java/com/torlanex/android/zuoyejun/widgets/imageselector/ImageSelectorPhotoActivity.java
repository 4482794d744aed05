/*
 * Builds a screen of options for picking photos, launches ImageSelectorActivity with them, and
 * forwards the picked paths to SelectResultActivity. initView looks up the controls and then calls
 * initListeners, which wires the radio groups and buttons. The count, mode, camera and preview
 * choices stay in the field and the widgets until the picture button reads them all at once. When
 * the picker returns OK for REQUEST_IMAGE, onActivityResult pulls the path list from the result
 * intent and starts the result screen with it.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImageSelectorActivity;

import java.util.ArrayList;

public class ImageSelectorPhotoActivity extends BaseActivity {

    private ImageButton minusButton;
    private ImageButton plusButton;
    private EditText numberEdit;
    private RadioGroup modeGroup;
    private RadioGroup cameraGroup;
    private RadioGroup previewGroup;
    private Button pictureButton;
    /**
     * Maximum number of images the picker may return. It starts at 9 and is changed only by the
     * minus and plus buttons, which also echo it into numberEdit.
     */
    private int maxCount = 9;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_test_imageselector;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        minusButton = (ImageButton) findViewById(R.id.minus);
        plusButton = (ImageButton) findViewById(R.id.plus);
        numberEdit = (EditText) findViewById(R.id.select_num);
        modeGroup = (RadioGroup) findViewById(R.id.select_mode);
        cameraGroup = (RadioGroup) findViewById(R.id.show_camera);
        previewGroup = (RadioGroup) findViewById(R.id.enable_preview);
        pictureButton = (Button) findViewById(R.id.select_picture);
        modeGroup.setOnClickListener(clickListener);

        initListeners();
    }

    public void initListeners() {
        // Single mode forces preview off and disables the enable option. Any other mode checks
        // that option and enables it again, so preview is only offered with multiple selection.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.mode_single) {
                    previewGroup.check(R.id.preview_disable);
                    findViewById(R.id.preview_enable).setEnabled(false);
                } else {
                    previewGroup.check(R.id.preview_enable);
                    findViewById(R.id.preview_enable).setEnabled(true);
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap lowers the count by one. The text field only displays the value; typing
                // into it does not change maxCount.
                maxCount--;
                numberEdit.setText(maxCount + "");
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxCount++;
                numberEdit.setText(maxCount + "");
            }
        });

        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 1 = multiple selection, 2 = single selection
                int mode = modeGroup.getCheckedRadioButtonId() == R.id.mode_multiple
                        ? 1
                        : 2;
                boolean showCamera = cameraGroup.getCheckedRadioButtonId() == R.id.camera_yes;
                boolean enablePreview = previewGroup.getCheckedRadioButtonId() == R.id.preview_enable;

                // Passes the current count, mode and two flags, plus a final true flag, to the
                // picker; its result is handled in onActivityResult.
                ImageSelectorActivity.start(activity, maxCount, mode, showCamera, enablePreview,
                        true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed so that cancelled picks and results for other requests do not
        // open the result screen.
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // Get the result list of select image paths
            ArrayList<String> path = (ArrayList<String>) data.getSerializableExtra("outputList");

            startActivity(new Intent(this, SelectResultActivity.class)
                    .putExtra(SelectResultActivity.EXTRA_IMAGES, path));
        }
    }

    @Override
    protected void applyTitle(Object title) {
        super.applyTitle("\u7167\u7247");
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }
}
