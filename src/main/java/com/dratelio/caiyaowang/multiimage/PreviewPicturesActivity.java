/*
 * Shows local image files in a swipeable pager and lets the user tick or untick each one, then
 * hands the ticked paths back to the caller. onCreate reads the path lists, a start position and a
 * mode code from the launching Intent. It copies the already-selected paths into markList and
 * builds the inner adapter over either the full list (mode 2) or the selected list (mode 1). Each
 * page's checkmark toggles its path in markList, bounded by the requested count, while one text
 * view switches between showing the page position and the tick count. Both buttons finish with
 * markList as "select_result", differing in result code and in whether the count is sent back.
 */
package com.dratelio.caiyaowang.multiimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.LazyViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PreviewPicturesActivity extends BaseActivity
{
    /**
     * Intent key for the largest number of paths that may be ticked; it is read on launch and
     * returned unchanged on commit.
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    private ArrayList<String> picList = new ArrayList<String>();
    private ArrayList<String> selectedPicList = new ArrayList<String>();
    /**
     * Working selection: starts as a copy of the incoming selected paths, is changed only by
     * checkmark taps, and is what both buttons return.
     */
    private ArrayList<String> markList = new ArrayList<String>();
    private int currentPosition = 0;
    LazyViewPager pager;
    private TextView selected;
    private Button commit;
    private RelativeLayout tvCancel;
    private Boolean hasSeclcted = true;
    private Integer currentItem;
    private Integer previewRequestCode;
    private int currentPicPos;
    /**
     * Stays -1 when the launcher sends no limit; a list size is never -1, so the limit check then
     * never stops a tick.
     */
    private int mDesireImageCount=-1;


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    //预览单张图片
    public static void preViewSingle(Activity activity, String selectedPic, int code)
    {
        Intent intent = new Intent(activity, PreviewPicturesActivity.class);
        ArrayList<String> picList = new ArrayList<String>();
        picList.add(selectedPic);
        intent.putExtra("pics", picList);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pictures);
        pager = (LazyViewPager) findViewById(R.id.pager);
        tvCancel = (RelativeLayout) findViewById(R.id.rlBack);
        selected = (TextView) findViewById(R.id.selected);
        commit = (Button) findViewById(R.id.commit);
        mDesireImageCount=getIntent().getIntExtra(EXTRA_SELECT_COUNT,-1);

        picList = getIntent().getStringArrayListExtra("pics");
        selectedPicList = getIntent().getStringArrayListExtra("currentPic");
        if (selectedPicList == null)
        {
            selectedPicList = new ArrayList<String>();
        }
        currentItem = getIntent().getIntExtra("currentItem",0);
        currentPicPos = getIntent().getIntExtra("currentPicPos",0);
        previewRequestCode = getIntent().getIntExtra("preview",0);//判断是从哪个界面传过来的
        // Removes entries equal to the literal "a" from the incoming selection before they are
        // copied into markList.
        for (int i = 0; i < selectedPicList.size(); i++)
        {//过滤掉a
            if (selectedPicList.get(i).equals("a"))
            {
                selectedPicList.remove(i);
            }
        }
        // markList is a separate list, so unticking never alters selectedPicList, which mode 1
        // pages over; removing from that list would change the adapter's count under the pager.
        for (String markItem : selectedPicList)
        {
            markList.add(markItem);
        }

        // Only mode codes 2 and 1 attach an adapter; any other "preview" value, including the
        // default 0, leaves the pager without one. Mode 2 pages over all paths starting at
        // currentItem, mode 1 over the selected paths starting at currentPicPos.
        if (previewRequestCode == 2){
            adapter = new MyPagerAdapter(picList,2);
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentItem);
        }
        if(previewRequestCode == 1){
            adapter = new MyPagerAdapter(selectedPicList,1);
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPicPos);
        }

        // Back returns the current ticks under result code 301, distinct from the RESULT_OK that
        // commit uses, and without the count extra.
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_result", markList);
                setResult(301, intent);
                finish();
            }
        });
        commit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_result", markList);
                intent.putExtra(EXTRA_SELECT_COUNT,mDesireImageCount);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Adapter over one of the two path lists; code records which one, so the path a page ticks is
     * looked up in the same list its image is loaded from.
     */
    private class  MyPagerAdapter extends PagerAdapter
    {

        private ArrayList<String> list;
        private int code;
        private int primaryPosition = -1;
        public MyPagerAdapter(ArrayList<String> list,int code)
        {
            this.list = list;
        this.code = code;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            final View view = View.inflate(PreviewPicturesActivity.this, R.layout.item_image, null);
            ImageView picView = (ImageView) view.findViewById(R.id.iv_pic);
            final ImageView checkmark_preview = (ImageView) view.findViewById(R.id.checkmark_preview);
            final String path;
            // The pager builds neighbouring pages ahead of time, so this text may show a
            // neighbour's position until setPrimaryItem overwrites it with the visible page's.
            selected.setText((position + 1) + "/" + list.size());
            if (code == 1){
                path = selectedPicList.get(position);
            }else {
                path = picList.get(position);
            }
            // Pages start unticked from the inflated layout; only paths already in markList get
            // the selected state here.
            if (markList.contains(path))
            {
                checkmark_preview.setSelected(true);
            }
            //保存选中状态
            checkmark_preview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (markList.contains(path))
                    {
                        checkmark_preview.setSelected(false);
                        markList.remove(path);//如果有了再次点击就取消选择了
                        notifyDataSetChanged();
                        selected.setVisibility(View.VISIBLE);
                        selected.setText(markList.size() + "");
                    }
                    else
                    {
                        // Refuses a new tick once the count equals the limit; e.g. limit 3 with 3
                        // already ticked shows the toast and leaves the page unchanged.
                        if (markList.size()==mDesireImageCount)
                        {
                            Toast.makeText(getApplicationContext(),R.string.msg_amount_limit,Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkmark_preview.setSelected(true);
                        markList.add(path);
                        notifyDataSetChanged();
                        selected.setVisibility(View.VISIBLE);
                        selected.setText(markList.size() + "");
                    }

                }
            });
            // The image is decoded from the local file at this path and scaled to fit within 800
            // by 1500 pixels, keeping its proportions; load failures are ignored by the empty
            // callbacks.
            Picasso.with(PreviewPicturesActivity.this).load(new File(list.get(position))).centerInside().resize(800, 1500).into(picView, new Callback()
            {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError()
                {
                }
            });
            container.addView(view);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Detaching the page view lets the pager keep only the pages it holds alive.
            container.removeView((View) object);
            System.gc();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
            // primaryPosition starts at -1, so the first call always writes the counter; later
            // calls rewrite it only when the visible page changes, which also replaces a tick
            // count shown after a toggle.
            if (position != primaryPosition)
            {
                primaryPosition = position;
                selected.setText((position + 1) + "/" + list.size());
            }
        }


        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
    MyPagerAdapter adapter;
}
