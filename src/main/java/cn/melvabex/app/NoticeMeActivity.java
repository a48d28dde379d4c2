/*
 * Hosts a NoticemeFragment in R.id.id_content under the mentions title, creating the fragment when
 * the field is empty and committing a replace transaction.
 */
package cn.melvabex.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.fragment.NoticemeFragment;

public class NoticeMeActivity extends BaseActivity2 {
    public NoticemeFragment fragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticeme);
        setFinishBtn();
        setTitleText("提到我的");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        if(fragment == null) {
            fragment = new NoticemeFragment();
        }
        // replace takes out any fragment already in the container, such as one the fragment
        // manager restored, before adding this one.
        tx.replace(R.id.id_content, fragment);
        tx.commit();
    }
}
