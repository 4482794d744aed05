/*
 * Hosts a knowledge point picker in add mode and returns the final selection to the caller. launch
 * sends the current selection, and initData reads it back. initView places KnowledgePointsFragment
 * in the container with that list. addKnowledgePointDone sends the chosen list back with RESULT_OK
 * and closes the screen.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.AddKnowledgePointDoneListener;
import com.torlanex.android.zuoyejun.fragments.homework.KnowledgePointsFragment;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class AddKnowledgePointsActivity extends BaseActivity implements AddKnowledgePointDoneListener
{
    private List<KnowledgePointItem> knowledgePoints;

    /**
     * kps travels as a Serializable extra, so it must be a Serializable List implementation or the
     * cast throws ClassCastException; the result arrives in the caller's onActivityResult under
     * requestCode.
     */
    public static void launch(Activity activity, int requestCode, List<KnowledgePointItem> kps)
    {
        Intent intent = new Intent(activity, AddKnowledgePointsActivity.class);
        intent.putExtra("kpsSelected", (Serializable) kps);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_add_knowledge_points;
    }

    @Override
    protected int getMenuRes()
    {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        if (getIntent() != null) {
            // Stays null when the extra is absent, and that null is then passed to the fragment.
            knowledgePoints = (List<KnowledgePointItem>) getIntent().getSerializableExtra("kpsSelected");
        }
    }

    @Override
    protected void initView()
    {
        enableHomeButton();
        applyTitle(R.string.homework_knowledge_point);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged "knowledge_points_fragment", so it can be found again by that
        // tag.
        ft.replace(R.id.container, KnowledgePointsFragment.newInstance(KnowledgePointsFragment.TYPE_ADD_KNOWLEDGE_POINT, knowledgePoints), "knowledge_points_fragment");
        ft.commit();
    }

    @Override
    protected void initMenu(Menu menu)
    {

    }

    @Override
    protected void onViewClick(View v)
    {

    }

    @Override
    protected void onNavigateBack()
    {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no list.
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestId)
    {

    }

    @Override
    protected void onRequestCancel(int requestId)
    {

    }

    @Override
    public void addKnowledgePointDone(List<KnowledgePointItem> kps)
    {
        Intent data = new Intent();
        data.putExtra("kps", (Serializable) kps);
        setResult(RESULT_OK, data);
        finish();
    }
}
