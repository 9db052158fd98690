/*
 * A support tab that lists frequently asked questions grouped by category. When the view is
 * created it requests the FAQ map from domain + "/rest/faq/info" through FaqBusiness, adds one tag
 * per category and selects the first one. The first category's question/answer pairs fill the
 * ListView, and a tag click re-renders the list for that tag's category. The inflated view is
 * cached in self and reused across onCreateView calls. The tags are rebuilt on configuration
 * change so their sizes follow the new screen width.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

@SuppressLint("ValidFragment")
public class LcmCustomFaqFragment extends LcmCustomeFragment {
    private final String TAG ="LcmCustomFaqFragment";

    private  TagGroup mTagGroup ;
    private DisplayMetrics displayMetrics;

    private final int SENDING_STATUS = 1;
    private SwipeRefreshLayout swipeLayout;
    private EditText contentEditText;
    private TextView sendTv;
    private Timer timer;
    private final long FETCH_PERIOD = 5000;
    private final int FETCH_NUMBER = -10;
    private final long DELTA_TIME_IN_SECONDS = 10 * 60; // 10 mins
    private ListView lv;
    private ListView listView;
    private Activity mActivity;
    /**
     * Maps each category to rows that carry "question" and "answer" keys. It stays null until the
     * first successful fetch, and renderingView does nothing while it is null.
     */
    HashMap<String,List<HashMap<String, String>>> faqInfoList = null;
    private String domain;

    @SuppressLint("ValidFragment")
    public LcmCustomFaqFragment(String domain) {
        this.domain = domain;
    }

    /**
     * Used when the system restores the fragment; the "domain" argument then gives the domain.
     */
    public LcmCustomFaqFragment() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CSLog.d(TAG,"onConfigurationChanged");
        // Before the first response arrives there are no tags to rebuild, so a rotation changes
        // nothing.
        if(faqInfoList != null){
            mTagGroup.removeAllViews();
            Set<String> categories = faqInfoList.keySet();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)mTagGroup.getLayoutParams();
            displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
            // Margins scale with screen width at 31/320 of it, using integer division: a 1080 px
            // width gives 31 * 1080 / 320 = 104 px.
            marginLayoutParams.leftMargin = 31 * displayMetrics.widthPixels / 320;
            marginLayoutParams.rightMargin = 31 * displayMetrics.widthPixels / 320;
            mTagGroup.setLayoutParams(marginLayoutParams);

            int i =0;
            // keySet follows HashMap order, so which category comes first, and gets selected and
            // rendered, depends on that iteration order rather than on the order in the response.
            // Rebuilding the tags also moves the selection back to the first tag.
            for(String category:categories){
                mTagGroup.appendTag(category);
                //获取一个TagView
                TagGroup.TagView tagView=mTagGroup.getTagAt(i);
                // The minimum width is 57/320 of the screen width, for example 192 px at 1080 px
                // wide. The spacing below is 10/320 of it, which gives 33 px.
                tagView.setMinWidth(57 * displayMetrics.widthPixels / 320);
                if(0==i){
                    tagView.setSelected(true);
                    tagView.setChecked(true);
                    renderingView(category);
                }
                i++;
            }
            mTagGroup.setHorizontalSpacing(10 * displayMetrics.widthPixels / 320);
            mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    CSLog.d(TAG,"tag0:"+ tag );
                    renderingView(tag);
                }
            });
        }
    }
    private volatile  View self = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(self == null){
            // The view is inflated without a parent so it can be handed back again from later
            // onCreateView calls.
            self =  inflater.inflate(Res.getLayout(getCurrentActivity(), "lcm_custom_faq"), null);
        }

        // A view can have only one parent, and adding it to a new container while it is still
        // attached throws IllegalStateException. The cached view is therefore detached from the
        // earlier container first.
        if (self.getParent() != null) {
            ((ViewGroup) self.getParent()).removeView(self);
        }
        return self;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When arguments are present, their "domain" value replaces the one given to the
        // constructor.
        if(getArguments() != null ){
            domain = getArguments().getString("domain");
        }

        mTagGroup = (TagGroup)getView().findViewById(Res.getId(getContext(),"lcm_faq_tagGroup"));
        listView =(ListView)getView().findViewById(Res.getId(getContext(),"faq_lv_content"));
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)mTagGroup.getLayoutParams();
        displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
        marginLayoutParams.leftMargin = 31 * displayMetrics.widthPixels / 320;
        marginLayoutParams.rightMargin = 31 * displayMetrics.widthPixels / 320;
        mTagGroup.setLayoutParams(marginLayoutParams);

        // A new request is made every time the view is created. Each success replaces faqInfoList
        // and clears the old tags before adding new ones.
        FaqBusiness.getInstance().updateData(getCurrentActivity(),domain + "/rest/faq/info", new FaqBusiness.OnResponseListener() {
            @Override
            public void onSuccess(HashMap<String, List<HashMap<String, String>>> faqInfo) {
                int i =0;
                faqInfoList = faqInfo;
                mTagGroup.removeAllViews();
                for(String category:faqInfo.keySet()){
                    mTagGroup.appendTag(category);
                    //获取一个TagView
                    TagGroup.TagView tagView=mTagGroup.getTagAt(i);
                    tagView.setMinWidth(57 * displayMetrics.widthPixels / 320);
                    if(0 == i){
                        tagView.setSelected(true);
                        tagView.setChecked(true);
                        renderingView(category);
                    }
                    i++;
                }
                mTagGroup.setHorizontalSpacing(10 * displayMetrics.widthPixels / 320);
                mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(String tag) {
                        CSLog.d(TAG,"tag0:"+ tag);
                        renderingView(tag);
                    }
                });
            }
            @Override
            public void onFail(VolleyError error) {
                CSLog.e(TAG ,String.valueOf(error));
            }
        });


    }

    protected void renderingView(String category){
        if(faqInfoList == null){
            CSLog.e(TAG ,"faqInfoList is null");
            return;
        }

        List<HashMap<String,String>> listItems = faqInfoList.get(category);
        // SimpleAdapter binds the "question" value of each row to faq_question and the "answer"
        // value to faq_answer, in the order of the two arrays.
        SimpleAdapter listItemAdapter = new SimpleAdapter(getCurrentActivity(),
                listItems,// 数据源
                Res.getLayout(getContext(), "lcm_custom_faq_item"),// ListItem的XML布局实现
                new String[] {"question","answer"},
                new int[] {Res.getId(getContext(), "faq_question"),Res.getId(getContext(),
                        "faq_answer")}
        );
        listView.setAdapter( listItemAdapter );
    }


}
