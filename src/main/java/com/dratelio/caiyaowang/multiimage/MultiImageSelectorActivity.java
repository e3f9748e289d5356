/*
 * Lets the user pick up to a set number of device photos from a grid and sends their paths back to
 * the caller. onCreate reads the limit and any preselected paths into resultList, then fills
 * imageList from the media store once read-storage permission is held or granted. Each tap toggles
 * a path in resultList; the adapter reads resultList to tick cells and updateButtons reads it for
 * the counter. The preview screen can replace resultList before commit returns it.
 */
package com.dratelio.caiyaowang.multiimage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 多选图片：列出手机相册中的图片，勾选后点“完成”返回所选图片的路径。
 * 传入：max_select_count 最多可选张数，default_list 已选图片（"a" 为调用方的添加按钮标记，不算图片）。
 * 返回：RESULT_OK，select_result 所选图片路径，max_select_count 原样带回。
 */
public class MultiImageSelectorActivity extends BaseActivity {
    /**
     * The same key carries the limit in, passes it to the preview, and carries it back in the
     * commit result.
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    /**
     * These request codes tell the permission answer and the preview's result apart in the two
     * callbacks below.
     */
    private static final int PERMISSION_REQUEST_CODE = 12001;
    private static final int PREVIEW_REQUEST_CODE = 12002;

    private GridView grid_image;
    private Button btn_preview, btn_commit;
    private ImageAdapter imageAdapter;
    /**
     * Gallery paths in query order. Grid positions index into this list, so every change to it is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Selected paths in the order they were ticked. Preselected paths are added without checking
     * them against imageList, and they still count toward the limit.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private int mDesireImageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        // The limit is 9 when the caller sends none.
        mDesireImageCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        ArrayList<String> defaultList = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaultList != null) {
            for (String path : defaultList) {
                // Drops the caller's marker entry so it is not counted: a list of [p1, "a"] gives
                // resultList [p1] and a button reading 完成(1/9).
                if (!"a".equals(path)) {
                    resultList.add(path);
                }
            }
        }
        // initView must run first, because bindClick and updateButtons use the views it finds. The
        // counter shows the preselected count even before any image loads.
        initView();
        bindClick();
        updateButtons();
        // Without the permission the grid stays empty until the callback grants it. If it is
        // refused, nothing loads, but the preselected paths can still be committed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            loadImages();
        }
    }

    private void initView() {
        MyTitleLayout title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("选择图片");
        grid_image = (GridView) findViewById(R.id.grid_image);
        btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        imageAdapter = new ImageAdapter(this);
        grid_image.setAdapter(imageAdapter);
    }

    private void bindClick() {
        grid_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An already selected path can always be unticked. Adding is refused once the list
                // reaches the limit: with a limit of 3 and 3 ticked, a fourth tap only shows the
                // toast, and the return skips the refresh.
                String path = imageList.get(position);
                if (resultList.contains(path)) {
                    resultList.remove(path);
                } else if (resultList.size() >= mDesireImageCount) {
                    Toast.makeText(getApplicationContext(), R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    resultList.add(path);
                }
                // Redraws the visible cells so their checkboxes follow resultList.
                imageAdapter.notifyDataSetChanged();
                updateButtons();
            }
        });
        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiImageSelectorActivity.this, PreviewPicturesActivity.class);
                // The preview gets the current selection and starts at its first picture.
                // updateButtons disables this button at zero, so the list is never empty here.
                intent.putStringArrayListExtra("currentPic", resultList);
                intent.putExtra("currentPicPos", 0);
                intent.putExtra("preview", 1);
                intent.putExtra(EXTRA_SELECT_COUNT, mDesireImageCount);
                startActivityForResult(intent, PREVIEW_REQUEST_CODE);
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * Returns the selection and the limit with RESULT_OK and closes the screen. The commit button
     * and a completed preview both end here.
     */
    private void commit() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        data.putExtra(EXTRA_SELECT_COUNT, mDesireImageCount);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateButtons() {
        // With 2 of 9 chosen the button reads 完成(2/9).
        btn_preview.setEnabled(resultList.size() > 0);
        btn_commit.setText("完成(" + resultList.size() + "/" + mDesireImageCount + ")");
    }

    /**
     * 查询相册中的图片，最新的在前
     */
    private void loadImages() {
        // Clearing first stops a second load from adding the same entries twice.
        imageList.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // 内容提供者不可用时 query 返回 null
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection, which holds the file path.
                imageList.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Refreshes even when the cursor was null, so the grid then shows an empty list.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Images load only when the first (and only) requested permission was granted. An empty
        // grantResults counts as refused.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any preview result that carries data replaces the selection, whatever its result code. A
        // null data leaves the selection as it was.
        if (requestCode == PREVIEW_REQUEST_CODE && data != null) {
            // 预览页返回：301 为返回键（保留预览中的勾选），RESULT_OK 为在预览页点了完成
            resultList = data.getStringArrayListExtra(EXTRA_RESULT);
            // Only RESULT_OK finishes at once. Any other code just redraws the grid and the
            // counter.
            if (resultCode == RESULT_OK) {
                commit();
            } else {
                imageAdapter.notifyDataSetChanged();
                updateButtons();
            }
        }
    }

    /**
     * Reads the activity's imageList and resultList directly. The item id is the position.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when there is no recycled view, and keeps its child views in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_multi_image, parent, false);
                holder = new ViewHolder();
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = imageList.get(position);
            // The checkbox is set on every bind, because a recycled cell still shows the previous
            // row's state.
            holder.cb_check.setChecked(resultList.contains(path));
            // Loads the file scaled and centre-cropped to 200×200, showing the placeholder until
            // it is ready.
            Picasso.with(context).load(new File(path)).resize(200, 200).centerCrop().placeholder(R.mipmap.zanwu).into(holder.iv_image);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView iv_image;
        CheckBox cb_check;
    }
}
