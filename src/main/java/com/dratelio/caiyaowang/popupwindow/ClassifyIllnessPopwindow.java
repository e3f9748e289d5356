/*
 * Shows a category header and a list of its child categories, loaded through a chain of requests
 * to one type endpoint. The constructor sends the given id and reads the reply's parentid. It then
 * fetches that parent to fill tv_left. Then it fetches the parent's children into the list field
 * and the adapter. Tapping a row hands its name and id to the SelectIllnessInterface callback and
 * dismisses. Until the chain finishes, the popup shows no header text and no rows. Any failed step
 * stops the chain silently.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.ClassifyIllnessAdapter;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.SelectIllnessInterface;
import com.dratelio.caiyaowang.model.DrugClassify;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyIllnessPopwindow extends PopupWindow {

    private Activity context;
    private View mView;
    private TextView tv_left;
    private ListView listview_right;
    private ClassifyIllnessAdapter classifyIllnessAdapter;
    /**
     * Holds the children from the latest type-3 reply. It starts empty and is replaced, not
     * appended, on each load. The row click handler indexes it by position.
     */
    private List<DrugClassify> list;
    private SelectIllnessInterface selectIllnessInterface;

    /**
     * The id passed as parentId goes out in the first request, but what ends up displayed is that
     * category's parent and the parent's children. So the caller's own category appears among the
     * rows.
     */
    public ClassifyIllnessPopwindow(Activity context, int parentId,SelectIllnessInterface selectIllnessInterface){
        super(context);

        this.context=context;
        this.selectIllnessInterface=selectIllnessInterface;
        initView();
        setClick();
        loadLeftData(parentId,0);
    }

    private void initView(){
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView=inflater.inflate(R.layout.popwindow_illness,null);
        tv_left=(TextView)mView.findViewById(R.id.tv_left);
        listview_right=(ListView)mView.findViewById(R.id.listview_right);
        classifyIllnessAdapter=new ClassifyIllnessAdapter(context);
        list=new ArrayList<>();
        setContentView(mView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable but touchable and outside-touchable, so the window underneath keeps input
        // focus while taps on the list still reach this popup.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        ColorDrawable colorDrawable=new ColorDrawable(0x00000000);
        setBackgroundDrawable(colorDrawable);
    }

    private void setClick(){
        listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
                // Rows and list entries line up because the adapter was given this same list
                // object in loadRightData.
                int catid=list.get(position).getId();
                String catname=list.get(position).getCatname();
                selectIllnessInterface.setAreaString(catname,catid);
                dismiss();
            }
        });
    }


    /**
     * Every request here sends type 2 with the given id; the type argument only decides how the
     * reply is used. With 0, the reply's parentid starts a second call with type 1. With 1, the
     * reply's catname fills the header and its id loads the rows. For example, id 57 may reply
     * with parentid 12; the call for 12 then shows category 12's name and runs loadRightData(12).
     */
    private void loadLeftData(int id,int type){
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("type", 2));
        parameters.add(new Parameter("id", id));
        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/type",0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int who, String response, Exception error) {
                // An empty reply or any code other than 200 ends the chain and leaves header and
                // rows as they were. A missing or mistyped field throws JSONException, which is
                // only printed.
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            if (type==0) {
                                int parentid = obj.getInt("parentid");
                                loadLeftData(parentid,1);
                            }else{
                                int id=obj.getInt("id");
                                String catname = obj.getString("catname");
                                tv_left.setText(catname);
                                loadRightData(id);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    /**
     * Sends type 3 with the id and expects data to be an array. fastjson maps each element to a
     * DrugClassify.
     */
    private void loadRightData(int id){
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("type", 3));
        parameters.add(new Parameter("id", id));
        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/type",0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int who, String response, Exception error) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // The field is reassigned before the adapter gets it, so later row
                            // clicks read these new entries.
                            list = JSON.parseArray(array.toString(), DrugClassify.class);

                            classifyIllnessAdapter.setData(list);
                            // The adapter is attached only after the first successful reply, so
                            // the list view is blank until then.
                            listview_right.setAdapter(classifyIllnessAdapter);
                            classifyIllnessAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
