/*
 * Shows a paged list of shares found by either a tag or a keyword passed in the launching intent,
 * and opens a share's detail screen when a row is tapped. The adapter and the item listener are
 * given the same dataList, so a tapped position indexes the same maps the adapter renders. The
 * adapter also receives the stored mobile and password, which its per-row buttons send with their
 * posts.
 */
package cn.com.do1.idouzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.Log;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonPageListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends CmccDSActivity
{

    private String searchCon;
    private CommonListView listView;
    private String ID;
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search);
        initit(this);
        prepareStart();
        // Row-button posts from the adapter go to index.php under the service URL.
        String url = SERVICE_URL + "index.php";
        SearchAdapter searchAdapter = new SearchAdapter(this, dataList,
                R.layout.share_item, url, constants.getMobile(),
                constants.getPassword());

        listView.setOnPageListViewListener(new ListViewListener(listView,
                dataList, searchAdapter));
    }

    private void prepareStart()
    {
        ImageView homeBt = (ImageView) this.findViewById(R.id.con_1);
        homeBt.setBackgroundResource(R.drawable.icon_1_n);
        
        listView = (CommonListView) findViewById(R.id.listview);
        // The searchCon extra takes priority over keyword: a tag search uses searchtag_url and a
        // keyword search uses search_url. With neither extra, no request is sent.
        if (this.getIntent().getExtras().getString("searchCon") != null)
        {
            searchCon = this.getIntent().getExtras().getString("searchCon");
            // 获取标签
            String requestUrl = SERVICE_URL
                    + getString(R.string.searchtag_url);
            Log.e(searchCon);
            listView.doGetRequest(requestUrl, 1, 2, 1, "sharelist",
                    searchCon);
        }
        else if (this.getIntent().getExtras().getString("keyword") != null)
        {
            searchCon = this.getIntent().getExtras().getString("keyword");
            // 按关键字搜索
            String requestUrl = SERVICE_URL
                    + getString(R.string.search_url);
            Log.e(searchCon);
            listView.doGetRequest(requestUrl, 1, 2, 1, "sharelist",
                    searchCon);
        }
    }

    class ListViewListener extends CommonPageListViewListener
    {

        public ListViewListener(PaginationListView listView,
                List<Map<String, Object>> list, SearchAdapter searchAdapter)
        {
            super(listView, list, searchAdapter);
        }

        @Override
        public void requestSuccessXML(AdapterView<?> parent, String data,
                boolean addFlag, int page, int pageCount)
        {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                final int position, final long id)
        {
            Intent i = new Intent();
            // position indexes dataList directly; the row's id is passed to the detail screen with
            // the flag sharedetail and is also kept in ID.
            ID = dataList.get(position).get("id").toString();
            i.setClass(ctx, UserRequestActivity.class);
            i.putExtra("id", dataList.get(position).get("id").toString());
            i.putExtra("flag", "sharedetail");
            ctx.startActivity(i);

        }

    }


}
