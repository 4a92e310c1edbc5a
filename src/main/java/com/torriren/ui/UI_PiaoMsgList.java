/*
 * Shows four swipeable feeds of messages (news, newest, wonderful and a picture grid), each filled
 * page by page through queryPiaoMessages with a layer code. Requests pass this activity as the
 * callback, and results come back in onRefresh or one of the onException overloads. Those methods
 * read the layer code and the sent timestamp from task.args to pick the screen and to tell a
 * reload from a next-page request. screenChanged keeps currentIndex, which refresh and
 * getMoreDataFromServer read to choose their layer; per-screen paging state lives in timeStamp and
 * currentPage. Picture items are grouped into rows by initGridList and drawn by TableAdapter and
 * TableRowView.
 */
package com.torriren.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.MainService;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.adapter.DaheNewsAdapter;
import com.torriren.ui.adapter.PiaoMsgListAdapter;
import com.torriren.ui.customview.PiaoMsgItem;
import com.torriren.ui.customview.PullToRefreshListView;
import com.torriren.ui.customview.ScrollLayout;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONRpcException;

/*飘信列表界面：大和新闻、最新邮局、精彩邮局、漂图*/
public class UI_PiaoMsgList extends MelriRelActivity implements IFActivityCallback,View.OnClickListener,AbsListView.OnScrollListener, IFScreenChangeCallback,
        PullToRefreshListView.OnRefreshListener {

    private static final String TAG = "UI_PiaoMsgList";

    /**
     * Page size sent with every queryPiaoMessages call in this class, for first pages and later
     * pages alike.
     */
    private final static int PIAOTU_NUM_LIMIT = 32;

    private DaheNewsAdapter mBrAdapter;
    /**
     * Accumulated items per screen: a result for a request sent with a null timestamp clears its
     * list first, and any other result appends to it.
     */
    private ArrayList<PiaoXin> mListNewest = new ArrayList<PiaoXin>();
    private ArrayList<PiaoXin> mListBR = new ArrayList<PiaoXin>();
    private ArrayList<PiaoXin> mListWonderful = new ArrayList<PiaoXin>();
    private ArrayList<PiaoXin> mListPiaotu = new ArrayList<PiaoXin>();
    /**
     * Paging cursor indexed by the INDEX_* constants: the timestamp from the last page each screen
     * received, sent back unchanged when more is requested.
     */
    private Long []timeStamp = new Long[4];
    /**
     * Page number per screen, overwritten from each result and incremented by
     * getMoreDataFromServer before it asks for the next page.
     */
    private int [] currentPage = new int[4];
    private PiaoMsgListAdapter mNewestAdapter;
    private PiaoMsgListAdapter mWonderfulAdapter;
    private PullToRefreshListView mListView;
    private PullToRefreshListView mListViewBR;
    private PullToRefreshListView mListViewWonderful;
    private RelativeLayout layoutMoreNew;
    private RelativeLayout layoutMorePiaotu;
    private RelativeLayout layoutMoreBr;
    private LinearLayout dropdownMenu;
    private Button btnNewest;
    private Button btnWonderful;
    private Button btnPiaotu;
    private Button btnBR;
    private ScrollLayout workspace;
    private ImageView ivScreenTag;
    private TextView tvTitle;
    private DialogUtil dialogUtil;
    /**
     * Picture screen: a list whose items are rows of rowCount thumbnails built from mListPiaotu.
     */
    private PullToRefreshListView gridView;
    private LinearLayout layoutTitle;
    private TableAdapter gridAdapter;
    /**
     * Formats the "last updated" text shown in the pull-to-refresh headers as month-day
     * hour:minute.
     */
    private SimpleDateFormat format;
    private ImageView btnRefresh;
    private ImageView btnRelease;

    // 定义各标签的序号
    private static final int INDEX_BR = 0;
    private static final int INDEX_NEWEST = 1;
    private static final int INDEX_WONDERFUL = 2;
    private static final int INDEX_PIAOTU = 3;

    /**
     * Screen the user is on, assigned only in screenChanged; refresh, getMoreDataFromServer and
     * onActivityResult pick their layer from it.
     */
    private int currentIndex = INDEX_BR;

    /**
     * Thumbnails per picture row, also the divisor for the cell width and the row count in
     * initGridList.
     */
    private int rowCount=4;

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Rows the picture adapter draws, rebuilt in full by initGridList from mListPiaotu after every
     * picture result.
     */
    ArrayList<TableRow> table=new ArrayList<TableRow>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.piaomsglist);

        initView();

        format=new SimpleDateFormat("MM-dd HH:mm");

        // 获取飘信列表
        HttpClient client=new HttpClient(GlobalField.END_POINT);
        // First load is page 0 of the news layer, which matches the starting value INDEX_BR of
        // currentIndex; the null timestamp makes onRefresh treat it as a reload.
        PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                PiaoaoApplication.myPosition, -8, "",null,
                0, PIAOTU_NUM_LIMIT, this, client);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy(){

        super.onDestroy();
    }

    @Override
    protected void refreshUI(Resources resources) {
        // Re-applies themed drawables and colors from the given resources, then notifies the two
        // message adapters so their rows redraw with the new theme.
        findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
        tvTitle.setTextColor(resources.getColor(R.color.title_color));
        btnRefresh.setImageDrawable(resources.getDrawable(R.drawable.golbal_icon_refresh));
        btnRelease.setImageDrawable(resources.getDrawable(R.drawable.golbal_icon_publish));
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                resources.getDrawable(R.drawable.arrow_down),
                null);
        mNewestAdapter.notifyDataSetChanged();
        mWonderfulAdapter.notifyDataSetChanged();
    }

    /* 初始化界面 */
    private void initView(){
        workspace = (ScrollLayout) findViewById(R.id.workspace);
        ivScreenTag = (ImageView) findViewById(R.id.iv_screen_tag);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        layoutTitle = (LinearLayout) findViewById(R.id.title);
        btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        btnRelease = (ImageView) findViewById(R.id.btn_publish);
        btnRefresh.setOnClickListener(this);
        btnRelease.setOnClickListener(this);
        gridView = (PullToRefreshListView) findViewById(R.id.piaotu_grid);
        mListView = (PullToRefreshListView) findViewById(R.id.list);
        mListViewWonderful = (PullToRefreshListView) findViewById(R.id.list_wonderful);
        mListViewBR = (PullToRefreshListView) findViewById(R.id.dahe_message);

        dropdownMenu = (LinearLayout) findViewById(R.id.layout_dropdown);
        btnNewest = (Button) findViewById(R.id.btn_newest);
        btnWonderful = (Button) findViewById(R.id.btn_wonderful);
        btnPiaotu = (Button) findViewById(R.id.btn_piaotu);
        btnNewest.setOnClickListener(this);
        btnWonderful.setOnClickListener(this);
        btnPiaotu.setOnClickListener(this);
        btnBR = (Button) findViewById(R.id.btn_br);
        btnBR.setOnClickListener(this);

        // Three separate footers are inflated because one view can sit in only one list. All three
        // share one listener that loads the next page of whichever screen is current.
        layoutMoreNew=(RelativeLayout) View.inflate(this, R.layout.im_more_view, null);
        layoutMorePiaotu=(RelativeLayout) View.inflate(this, R.layout.im_more_view, null);
        layoutMoreBr=(RelativeLayout) View.inflate(this, R.layout.im_more_view, null);

        View.OnClickListener listen = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getMoreDataFromServer();
            }
        };

        // 给加载更多数据的按钮添加单击事件
        layoutMoreNew.setOnClickListener(listen);
        layoutMorePiaotu.setOnClickListener(listen);
        layoutMoreBr.setOnClickListener(listen);
        //给刷新的按钮添加事件
        RelativeLayout layoutRefresh=(RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_refresh, null);
        Button refresh=(Button) layoutRefresh.findViewById(R.id.btn_refresh);
        refresh.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialogUtil.showProgressDialog();
                HttpClient client=new HttpClient(GlobalField.END_POINT);
                PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                        PiaoaoApplication.myPosition, -6, "", null,
                        0, PIAOTU_NUM_LIMIT, UI_PiaoMsgList.this, client);
            }
        });

        // Each message adapter also serves as its list's item click listener below.
        mNewestAdapter = new PiaoMsgListAdapter(this);
        mNewestAdapter.blChildrenPiaoList = true;
        mWonderfulAdapter = new PiaoMsgListAdapter(this);
        mWonderfulAdapter.blChildrenPiaoList = true;
        mBrAdapter = new DaheNewsAdapter(this);
        // 添加最新邮局
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setSelector(R.color.touming);
        mListView.setOnItemClickListener(mNewestAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnRefreshListener(this);
        // The footer is added before setAdapter, since older Android ListViews reject
        // addFooterView once an adapter is set.
        mListView.addFooterView(layoutMoreNew);
        mListView.setAdapter(mNewestAdapter);

        //添加精彩邮局
        mListViewWonderful.addFooterView(layoutRefresh);
        mListViewWonderful.setCacheColorHint(0);
        mListViewWonderful.setDivider(null);
        mListViewWonderful.setSelector(R.color.touming);
        mListViewWonderful.setOnItemClickListener(mWonderfulAdapter);
        mListViewWonderful.setOnScrollListener(this);
        mListViewWonderful.setOnRefreshListener(this);

        // Lets the ScrollLayout report screen switches to screenChanged, which keeps currentIndex
        // and starts first loads.
        workspace.callback = this;

        mListViewBR.setCacheColorHint(0);
        mListViewBR.setDivider(null);
        mListViewBR.setSelector(R.color.touming);
        mListViewBR.setOnItemClickListener(mBrAdapter);
        mListViewBR.setOnScrollListener(this);
        mListViewBR.setOnRefreshListener(this);
        mListViewBR.addFooterView(layoutMoreBr);
        mListViewBR.setAdapter(mBrAdapter);

        //	添加漂图
        gridAdapter = new TableAdapter(PiaoaoApplication.globalContext);
        gridView.setAdapter(gridAdapter);
        gridView.setCacheColorHint(0);
        gridView.setDivider(null);
        gridView.setSelector(R.color.touming);
        gridView.setOnScrollListener(gridAdapter);
        gridView.setOnRefreshListener(this);
        gridView.addFooterView(layoutMorePiaotu);
        gridView.setAdapter(gridAdapter);

        // The click listeners set above read dialogUtil only when clicked, so it can be created
        // last here.
        dialogUtil = new DialogUtil();
        dialogUtil.createProgressDialog(this);

        layoutTitle.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and hands control to the app-wide exit prompt instead of finishing only
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainService.getInstance().promptExitApp(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onException(LogicHttpTask task,
                            JSONRpcException exception) {
        // Both transport-level failure overloads share postException; the PiaoException overload
        // shows a coded error instead of the plain toast.
        dialogUtil.closeProgressDialog();
        postException(task);
    }

    private void postException(LogicHttpTask task) {
        // Only task id 26 is handled. task.args[2] holds the layer code (-1 newest, -7 pictures,
        // -6 wonderful, -8 news), and a null task.args[4] marks a first-page load. Only that load ends the
        // pull-to-refresh header.
        switch (task.id) {
            case InvocationIds.queryPiaoMessages: {
                Long ts = (Long) task.args[4];
                switch ((Integer) task.args[2]) {
                    case -1: {
                        if (ts == null) {
                            mListView.onRefreshComplete();
                        }
                        break;
                    }

                    case -7: {
                        if (ts == null) {
                            gridView.onRefreshComplete();
                        }
                        break;
                    }

                    case -6: {
                        if (ts == null) {
                            mListViewWonderful.onRefreshComplete();
                        }
                        break;
                    }

                    case -8: {
                        if (ts == null) {
                            mListViewBR.onRefreshComplete();
                        }
                        break;
                    }
                }
                // The toast shows for every failed queryPiaoMessages call, whatever the layer or
                // page.
                Toast.makeText(
                        PiaoaoApplication.globalContext,
                        R.string.get_one_piaoxin_failed,
                        Toast.LENGTH_SHORT).show();
                break;
            }

        }
    }

    @Override
    public void onException(LogicHttpTask task,
                            Throwable throwable) {

        dialogUtil.closeProgressDialog();
        postException(task);
    }

    @Override
    public void onException(LogicHttpTask task,
                            PiaoException exception) {
        // Same per-layer header handling as postException, but the message goes through
        // ErrorHandler together with the server's error code.
        dialogUtil.closeProgressDialog();
        switch (task.id) {
            case InvocationIds.queryPiaoMessages: {
                Long ts = (Long) task.args[4];
                switch ((Integer) task.args[2]) {
                    case -1: {
                        if (ts == null) {
                            mListView.onRefreshComplete();
                        }
                        break;
                    }

                    case -7: {
                        if (ts == null) {
                            gridView.onRefreshComplete();
                        }
                        break;
                    }

                    case -6: {
                        if (ts == null) {
                            mListViewWonderful.onRefreshComplete();
                        }
                        break;
                    }

                    case -8: {
                        if (ts == null) {
                            mListViewBR.onRefreshComplete();
                        }
                        break;
                    }
                }
                ErrorHandler.show(
                        getResources().getString(R.string.get_one_piaoxin_failed),
                        exception.getCode());
                break;
            }

        }
    }

    @Override
    public void onRefresh(LogicHttpTask task, Object result) {
        // The progress dialog closes on every result, before the task id is checked.
        dialogUtil.closeProgressDialog();
        switch (task.id) {
            case InvocationIds.queryPiaoMessages: {
                // ts is the timestamp sent with the request: null means a first-page reload, and a
                // non-null value means a next-page request.
                Long ts = (Long) task.args[4];
                PiaoXinPage page = (PiaoXinPage) result;
                if (page != null) {
                    // The paging state is stored under the screen of the requested layer.
                    // getMoreDataFromServer reads it back for the next page.
                    int index = indexOfLayer((Integer) task.args[2]);
                    timeStamp[index] = page.timeStamp;
                    currentPage[index] = page.currentPage;
                } else {
                    // A null page is handled like a failure: the header is ended for a reload, a
                    // toast is shown and no list changes.
                    postException(task);
                    break;
                }
                switch ((Integer) task.args[2]) {
                    case -1: {
                        // A reload clears the list before appending, then ends the pull header
                        // with the page's time, or with the current time when the page has none.
                        if (ts == null) {
                            mListNewest.clear();
                            mListView.onRefreshComplete("最后更新时间 "+format.format(page.timeStamp == null ? new Date() : new Date(page.timeStamp)));
                        }

                        // size is the count before appending, and selecting it scrolls to the
                        // first new item. For example, 32 old items plus 32 new ones select
                        // position 32. On a reload size is 0, so the list stays at the top.
                        int size = mListNewest.size();
                        for (PiaoXin ps : page.items) {
                            mListNewest.add(ps);
                        }
                        mNewestAdapter.setData(mListNewest);
                        if (size != 0) {
                            mListView.setSelection(size);
                        }

                        // A null page timestamp removes the load-more footer, so no further pages
                        // can be requested from this list.
                        if(page.timeStamp == null || page.timeStamp.equals("")){
                            mListView.removeFooterView(layoutMoreNew);
                        }

                        break;
                    }

                    case -7: {
                        if (ts == null) {

                            mListPiaotu.clear();
                            gridView.onRefreshComplete("最后更新时间 "+format.format(page.timeStamp == null ? new Date() : new Date(page.timeStamp)));
                        }
                        // Rows before appending, four pictures per row. For example, 32 pictures
                        // give 8, so after a further page of 32 the grid scrolls to row 8, the
                        // first new row; after a reload the count is 0 and no scroll happens.
                        int listLength =(mListPiaotu.size()/4);
                        // A page timestamp that is present and differs from the one sent keeps the
                        // footer. A null timestamp, or the same one sent back, appends the items
                        // and removes the load-more footer.
                        if(page.timeStamp!=null&&!page.timeStamp.equals(ts)){
                            for (PiaoXin ps : page.items) {
                                mListPiaotu.add(ps);
                            }

                        }else{
                            for (PiaoXin ps : page.items) {
                                mListPiaotu.add(ps);
                            }
                            gridView.removeFooterView(layoutMorePiaotu);
                        }

                        // The whole grid is rebuilt from the full picture list, not only from the
                        // new items.
                        initGridList(mListPiaotu);

                        gridAdapter.notifyDataSetChanged();
                        if (listLength != 0) {

                            gridView.setSelection(listLength);

                        }
                        break;
                    }

                    case -6: {
                        if (ts == null) {

                            mListWonderful.clear();
                            mListViewWonderful.onRefreshComplete("最后更新时间 "+format.format(page.timeStamp == null ? new Date() : new Date(page.timeStamp)));
                        }
                        int size = mListWonderful.size();
                        for (PiaoXin ps : page.items) {
                            mListWonderful.add(ps);
                        }
                        // The adapter is attached on each wonderful result, since initView leaves
                        // this list without one.
                        mListViewWonderful.setAdapter(mWonderfulAdapter);
                        mWonderfulAdapter.setData(mListWonderful);
                        mWonderfulAdapter.notifyDataSetChanged();
                        if (size != 0) {
                            mListViewWonderful.setSelection(size);
                        }
                        break;
                    }
                    case -8:{
                        if (ts == null) {
                            mListBR.clear();
                            mListViewBR.onRefreshComplete("最后更新时间 "+format.format(page.timeStamp == null ? new Date() : new Date(page.timeStamp)));
                        }

                        // Same append-and-scroll steps as the newest screen, including footer
                        // removal when the page timestamp is null.
                        int size = mListBR.size();
                        for (PiaoXin ps : page.items) {
                            mListBR.add(ps);
                        }
                        mBrAdapter.setData(mListBR);
                        if (size != 0) {
                            mListViewBR.setSelection(size);
                        }

                        if(page.timeStamp == null || page.timeStamp.equals("")){
                            mListViewBR.removeFooterView(layoutMoreBr);
                        }
                        break;
                    }
                }

                break;
            }
        }
    }

    /** 初始化漂图表格数据，每行rowCount个单元格 */
    private void initGridList(ArrayList<PiaoXin> vlist) {

        // Side of a square cell: screen width less 50 pixels, split among rowCount cells. For
        // example, 480 wide gives (480-50)/4 = 107; with the row's 10 left padding and each cell's
        // 10 right margin, a row takes 10 + 4*117 = 478.
        int cellW = (getWindowManager().getDefaultDisplay().getWidth() - 50) / rowCount;
        table.clear();

        int length= vlist.size();
        int size=0;
        // Ceiling division, so a partial last row still counts. For example, 10 items give 3 rows.
        if(length%rowCount==0){
            size=length/rowCount;
        }else{
            size=length/rowCount+1;
        }


        for (int i = 0; i < size; i++) {
            TableCell[] cellRow = new TableCell[rowCount];
            for (int j = 0; j < rowCount; j++) {
                // True only for indices below the list size, so the last row is padded with nulls.
                // With 10 items, row 2 holds items 8 and 9, then two nulls.
                if ((rowCount*i + j) <= vlist.size() && (rowCount*i+j)!=vlist.size() ) {


                    cellRow[j] = new TableCell(vlist.get(rowCount*i + j),
                            cellW, cellW);

                } else {
                    cellRow[j] = null;

                }
            }
            table.add(new TableRow(cellRow));
        }

    }

    /**
     * Each list item is one TableRow. getView reuses a recycled TableRowView by swapping in the
     * new row, which rebuilds its children.
     */
    class TableAdapter extends BaseAdapter implements
            AbsListView.OnScrollListener {
        private Context context;

        public TableAdapter(Context ct) {
            this.context = ct;
        }

        public int getCount() {
            return table == null ? 0 : table.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return table.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            TableRow tableRow = table.get(position);
            TableRowView view;
            if (convertView != null) {
                view = (TableRowView) convertView;
                view.setTableRow(tableRow);
            } else {
                view = new TableRowView(context, tableRow);
            }
            return view;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView viewgroup, int state) {
            // Reacts only to the picture list. Every child of its rows is an AsyncImageView, since
            // setUpView adds nothing else.
            if (gridView==viewgroup) {
                int size=viewgroup.getChildCount();
                for(int i=0;i<size;i++){
                    if(viewgroup.getChildAt(i) instanceof TableRowView){
                        TableRowView rowView = (TableRowView)viewgroup.getChildAt(i);
                        int childCount = rowView.getChildCount();
                        for(int j=0;j<childCount;j++){

                            AsyncImageView imgv = (AsyncImageView)rowView.getChildAt(j);
                            if (imgv != null) {
                                // Image loading pauses while the list flings and resumes on any
                                // other state.
                                imgv.setPaused(state == SCROLL_STATE_FLING);
                            }
                        }
                    }
                }
                return;
            }
        }

    }

    /**
     * One picture item with the pixel width and height its thumbnail is laid out at.
     */
    class TableCell {
        public Object value;
        public int width;
        public int height;

        public TableCell(Object value, int w, int h) {
            this.value = value;
            this.width = w;
            this.height = h;
        }

    }

    class TableRow {
        public TableCell[] cell;

        public TableRow(TableCell[] cell) {
            this.cell = cell;
        }

        /**获取Cell数量*/
        public int getSize() {
            return cell.length;
        }

        /**获取Cell值*/
        public TableCell getCellValue(int position) {
            // Out-of-range positions give null, the same as padding cells, so setUpView skips
            // both.
            return position >= cell.length ? null : cell[position];
        }

    }

    /**
     * Horizontal row of thumbnails whose child views are recreated on each setTableRow rather than
     * updated in place.
     */
    class TableRowView extends LinearLayout {
        TableRow row;

        public TableRowView(Context context, TableRow tableRow) {
            super(context);

            this.row = tableRow;
            setUpView();
        }

        /** 为每个对于图片的单元格添加图片 */
        public void setImageBitmap(int position, Bitmap bm) {

            ((ImageView) this.getChildAt(position))
                    .setScaleType(ImageView.ScaleType.FIT_XY);
            ((ImageView) this.getChildAt(position)).setImageBitmap(bm);
        }

        public void setTableRow(TableRow tableRow) {
            this.row = tableRow;
            setUpView();
        }

        private void setUpView() {

            setOrientation(LinearLayout.HORIZONTAL);
            setPadding(10, 0, 0, 0);

            // Old thumbnails are dropped first, so a recycled row never keeps images from its
            // previous row.
            this.removeAllViews();

            for (int i = 0; i < row.getSize(); i++) {
                TableCell acell = row.getCellValue(i);
                // Null padding cells get no view, so a short last row simply ends early.
                if (acell != null) {
                    LayoutParams params = new LayoutParams(
                            acell.width, acell.height);
                    params.setMargins(0, 0, 10, 5);
                    AsyncImageView imgCell = new AsyncImageView(
                            PiaoaoApplication.globalContext);
                    imgCell.setPadding(2, 2, 2, 2);
                    imgCell.setDefaultImageResource(R.drawable.default_pic);
                    imgCell.setBackgroundColor(Color.WHITE);
                    PiaoXin px = (PiaoXin) acell.value;
                    // Loads the item's small image, passing its pid along with the url.
                    imgCell.setUrl(new ImageBean(
                            4, px.pid.longValue(), px.getSmallUrl()));
                    // j is copied into a final local for the listener. The click reads row.cell[j]
                    // when it happens, so it follows whatever row this view holds at that moment.
                    final int j=i;
                    imgCell.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(UI_PiaoMsgList.this,
                                UI_PiaomsgDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("currentPiaoxin", (PiaoXin) row.cell[j].value);
                        intent.putExtras(bundle);
                        // Request code 0 lets onActivityResult reload the current screen when the
                        // detail screen returns RESULT_OK.
                        UI_PiaoMsgList.this.startActivityForResult(intent, 0);
                        }
                    });
                    addView(imgCell, params);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:

                // Tapping the title toggles the dropdown that picks among the four screens.
                if(dropdownMenu.getVisibility() == View.VISIBLE){
                    dropdownMenu.setVisibility(View.GONE);
                }else{
                    dropdownMenu.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.btn_publish:
                Intent intent = new Intent(this,UI_PublishPiao.class);
                // Request code 1 marks the publish screen's result for onActivityResult.
                startActivityForResult(intent,1);
                break;
            case R.id.btn_refresh:
                refresh(true);
                break;
            case R.id.btn_br:
                dropdownMenu.setVisibility(View.GONE);
                // Menu choices only hide the dropdown and move the workspace; currentIndex changes
                // only through screenChanged.
                workspace.snapToScreen(INDEX_BR);
                break;
            case R.id.btn_newest:
                dropdownMenu.setVisibility(View.GONE);
                workspace.snapToScreen(INDEX_NEWEST);
                break;
            case R.id.btn_wonderful:
                dropdownMenu.setVisibility(View.GONE);
                workspace.snapToScreen(INDEX_WONDERFUL);
                break;
            case R.id.btn_piaotu:
                dropdownMenu.setVisibility(View.GONE);
                workspace.snapToScreen(INDEX_PIAOTU);
                break;
            default:
                break;
        }
    }

    /** 刷新数据*/
    private void refresh(boolean refresh){
        // The progress dialog appears only for the refresh button; pull-to-refresh passes false
        // and relies on its own header.
        if (refresh) {
            dialogUtil.showProgressDialog();
        }
        HttpClient client = new HttpClient(GlobalField.END_POINT);
        // Always asks for page 0 with no timestamp, so onRefresh replaces the current screen's
        // list.
        switch (currentIndex) {
            case INDEX_BR:
                PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                        PiaoaoApplication.myPosition, -8, "",null,
                        0, PIAOTU_NUM_LIMIT, this, client);
                break;
            case INDEX_WONDERFUL:
                PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                        PiaoaoApplication.myPosition, -6, "",null,
                        0, PIAOTU_NUM_LIMIT, this, client);
                break;
            case INDEX_NEWEST:
                PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                        PiaoaoApplication.myPosition, -1, "", null,
                        0, PIAOTU_NUM_LIMIT, this, client);
                break;
            case INDEX_PIAOTU:
                PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                        PiaoaoApplication.myPosition, -7, "",null,
                        0, PIAOTU_NUM_LIMIT, this, client);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful publish, the newest list is cleared and reloaded without a dialog,
        // but only while that screen is current. A publish result on another screen falls to the
        // second test and does nothing.
        if (resultCode==RESULT_OK&&requestCode == 1 && currentIndex == INDEX_NEWEST){
            mListNewest.clear();
            HttpClient client = new HttpClient(GlobalField.END_POINT);
            PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                    PiaoaoApplication.myPosition, -1, "",null,
                    0, PIAOTU_NUM_LIMIT, this, client);
        }
        else if (requestCode == 0 &&resultCode==RESULT_OK){
            // A detail screen returning RESULT_OK reloads whichever screen is current, with the
            // progress dialog shown.
            refresh(true);
        }
    }

    /**
     * Reverses the screen-to-layer choice in getMoreDataFromServer. Any other code, -8 included,
     * maps to the news screen.
     */
    private int indexOfLayer(int layer) {
        switch (layer) {
            case -1: return INDEX_NEWEST;
            case -6: return INDEX_WONDERFUL;
            case -7: return INDEX_PIAOTU;
            default: return INDEX_BR;
        }
    }

    /** 从服务端取更多的数据，下一页*/
    private void getMoreDataFromServer(){
        Integer layer = null;
        switch (currentIndex) {
            case INDEX_NEWEST:
                layer = -1;
                break;

            case INDEX_PIAOTU:
                layer = -7;
                break;
            case INDEX_BR:
                layer = -8;
                break;
            case INDEX_WONDERFUL:
                layer = -6;
                break;

            default:
                break;
        }
        // The page counter rises before the request, and the saved timestamp goes along as the
        // cursor; onRefresh then overwrites both from the server's page. For example, after a
        // first page reporting page 0, this asks for page 1.
        currentPage[currentIndex]++;
        dialogUtil.showProgressDialog();
        HttpClient client = new HttpClient(GlobalField.END_POINT);
        PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                PiaoaoApplication.myPosition, layer, "",timeStamp[currentIndex],
                currentPage[currentIndex], PIAOTU_NUM_LIMIT, this, client);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView viewgroup, int state) {
        int size=viewgroup.getChildCount();
        for(int i=0;i<size;i++){
            if(viewgroup.getChildAt(i) instanceof PiaoMsgItem){
                AsyncImageView imgv = (AsyncImageView)viewgroup.getChildAt(i).findViewById(R.id.iv_head);
                // Avatar loading pauses during a fling and resumes on idle or touch scroll. Only
                // PiaoMsgItem rows are touched, so footers and headers are skipped.
                imgv.setPaused(state == SCROLL_STATE_FLING);
            }
        }
    }

    @Override
    public void screenChanged(int currentScreen) {
        // Sets currentIndex, the title and the page indicator. It loads page 0 only when that
        // screen's list is still empty and otherwise rebinds the cached list. Only the news and
        // newest screens show the progress dialog for that load.
        switch (currentScreen) {
            case INDEX_BR:
                currentIndex = INDEX_BR;
                tvTitle.setText(R.string.dahe_news);
                ivScreenTag.setImageResource(R.drawable.first_screen_tag);
                if(mListBR.size() ==0){
                    dialogUtil.showProgressDialog();
                    HttpClient client=new HttpClient(GlobalField.END_POINT);
                    PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                            PiaoaoApplication.myPosition, -8, "", null,
                            0, PIAOTU_NUM_LIMIT, this, client);
                } else {
                    mBrAdapter.setData(mListBR);
                }
                break;

            case INDEX_NEWEST:
                currentIndex = INDEX_NEWEST;
                tvTitle.setText(R.string.latest_melrirel);
                ivScreenTag.setImageResource(R.drawable.second_screen_tag);
                if(mListNewest.size() ==0){
                    dialogUtil.showProgressDialog();
                    HttpClient client=new HttpClient(GlobalField.END_POINT);
                    PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                            PiaoaoApplication.myPosition, -1, "", null,
                            0, PIAOTU_NUM_LIMIT, this, client);
                } else {
                    mNewestAdapter.setData(mListNewest);
                }
                break;
            case INDEX_WONDERFUL:
                currentIndex = INDEX_WONDERFUL;
                tvTitle.setText(R.string.farfaraway_layer);
                ivScreenTag.setImageResource(R.drawable.third_screen_tag);
                if (mListWonderful.size() == 0) {
                    HttpClient client2 = new HttpClient(GlobalField.END_POINT);
                    PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                            PiaoaoApplication.myPosition, -6, "",null,
                            0, PIAOTU_NUM_LIMIT, this, client2);
                } else {
                    mWonderfulAdapter.setData(mListWonderful);
                }

                break;
            case INDEX_PIAOTU:
                currentIndex = INDEX_PIAOTU;
                tvTitle.setText(R.string.piaotu);
                ivScreenTag.setImageResource(R.drawable.forth_screen_tag);
                if (mListPiaotu.size() == 0) {
                    HttpClient client3 = new HttpClient(GlobalField.END_POINT);
                    PiaoaoApplication.getInstance().ls.queryPiaoMessages(
                            PiaoaoApplication.myPosition, -7, "",null,
                            0, PIAOTU_NUM_LIMIT, this, client3);
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Called by any of the four pull-to-refresh lists; reloads the screen named by
        // currentIndex without the progress dialog.
        refresh(false);
    }

}
