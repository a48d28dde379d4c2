/*
 * Lets the user pick images from the device's albums and return them to the calling activity. One
 * GridView is reused for two screens: first it lists buckets through ImageBucketAdapter, and
 * tapping one swaps in an ImageGridAdapter over that bucket's imageList and shows the done bar.
 * isChoose1 records which screen is showing. Both the title back button and the system back key
 * step from images back to buckets before they close the activity. The done button returns the
 * values of adapter2's map in a result Intent.
 */
package cn.melvabex.app.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *这个界面用于显示一个具体的相册的所有照片
 *
 */
public class ChooseImageActivity extends BaseActivity2 {

    private AlbumHelper helper;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    private TextView bt;
    private GridView gridView;
    public static Bitmap bimap;
    private List<ImageBucket> dataList = new ArrayList<ImageBucket>();
    /**
     * True while the grid shows buckets, false while it shows one bucket's images; the item click
     * and both back handlers branch on it.
     */
    private boolean isChoose1 = true;
    private ImageBucketAdapter adapter; // 自定义的适配器
    private ImageGridAdapter adapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        setFinishBtn(R.drawable.back_btn_selector, "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isChoose1) {
                    finish();
                } else {
                    // Builds a fresh bucket adapter instead of keeping the old one, then hides the
                    // done bar; onBackPressed repeats the same steps.
                    adapter = new ImageBucketAdapter(ChooseImageActivity.this, dataList);
                    gridView.setAdapter(adapter);
                    findViewById(R.id.chooseimagelay).setVisibility(View.GONE);
                    isChoose1 = true;
                }
            }
        });
        setTitleText("选择图片");
        helper = new AlbumHelper(this);

        // initData must run first, because initView hands dataList to the bucket adapter.
        initData();
        initView();
    }

    private void initData() {
        dataList = helper.getImagesBucketList(true);
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        // An empty or null result only shows a message; initView still runs with this list.
        if (dataList == null || dataList.size() <= 0) {
            showMess("手机中没有图片或者获取图片失败");
        }
    }

    /**
     * 初始化view视图
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes dataList here, since the grid still holds the bucket adapter.
                if (isChoose1) {
                    findViewById(R.id.chooseimagelay).setVisibility(View.VISIBLE);
                    isChoose1 = false;
                    adapter2 = new ImageGridAdapter(ChooseImageActivity.this,
                            dataList.get(position).imageList);
                    adapter2.setTextCallback(new ImageGridAdapter.TextCallback() {
                        @Override
                        public void onListen(int count) {
                            // Relabels the done button with the count the adapter reports, e.g. 3
                            // gives 完成(3).
                            bt.setText("完成(" + count + ")");
                        }
                    });
                    gridView.setAdapter(adapter2);
                } else {
                    // On the image screen a tap only redraws adapter2's views.
                    adapter2.notifyDataSetChanged();
                }
            }

        });
        bt = (TextView) findViewById(R.id.chooseimagebtn);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<String> list = new ArrayList<String>();
                // Collects every value of adapter2's map, in the map's iteration order.
                Iterator<String> it = adapter2.map.values().iterator();
                while (it.hasNext()) {
                    list.add(it.next());
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads the list under the key dataList, together with RESULT_OK.
                bundle.putStringArrayList("dataList", list);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    @Override
    public void onBackPressed() {

        if (isChoose1) {
            super.onBackPressed();
        } else {
            adapter = new ImageBucketAdapter(ChooseImageActivity.this, dataList);
            gridView.setAdapter(adapter);
            findViewById(R.id.chooseimagelay).setVisibility(View.GONE);
            isChoose1 = true;
        }

    }

}
