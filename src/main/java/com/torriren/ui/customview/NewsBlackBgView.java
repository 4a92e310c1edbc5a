/*
 * Renders one news entry on a dark background. The entry's style data decides the layout: one
 * avatar, one avatar plus a circle icon, or two avatars, chosen by its concrete class. Callers
 * build the view, optionally passing a NewMoreListener shared with NewsPiaoMsgStyleView, and then
 * call setData for each entry. setData reskins the fixed drawables, stores the entry in mNews and
 * loads images through headHandler and circleHandler. onClick reads that same mNews to open a user
 * home page or a circle detail screen, or to pass the entry to the more-listener, so clicks rely
 * on setData having run first.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.UI_CircleDetail;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.styles.OneUserStyle;
import com.melrirel.common.news.styles.TwoPersonStyle;
import com.melrirel.common.news.styles.UserAndCircleStyle;

public class NewsBlackBgView extends RelativeLayout implements View.OnClickListener{
    private Context mContext;

    /**
     * Entry from the last setData call; onClick reads it, so it is null until setData has run.
     */
    private NNews mNews;
    
    private AsyncImageView headView;
    /**
     * Second avatar, filled only for TwoPersonStyle entries through headHandler position 2.
     */
    private AsyncImageView headView1;
    private ImageView headViewBg;
    private ImageView headViewBg1;
    private ImageView circleViewBg;
    
    private AsyncImageView circleIcon;

    private TextView content;
    private TextView newsMore;
    
    /**
     * setData shows secondHeadLayout only for TwoPersonStyle and circleHeadLayout only for
     * UserAndCircleStyle.
     */
    private RelativeLayout secondHeadLayout;
    private RelativeLayout circleHeadLayout;
    
    /**
     * Receives the entry when the more label is tapped. It is set only by the four-argument
     * constructor, because this class has no setter for it.
     */
    private NewsPiaoMsgStyleView.NewMoreListener moreCallback;
    
    /**
     * Inflates news_black_item with attachToRoot true, so the inflated views become children of
     * this layout, then caches them. Every constructor calls this first, so the fields are
     * non-null before setData or onClick can use them. Only the two avatars, the circle icon and
     * the more label get this view as their click listener.
     */
    private void initViews(Context context) {
        this.mContext = context;
        LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.news_black_item,this,true);
        headViewBg = (ImageView)findViewById(R.id.iv_head_bg);
        headViewBg1 = (ImageView)findViewById(R.id.iv_head_bg1);
        circleViewBg = (ImageView)findViewById(R.id.iv_circle_head_bg);
        headView = (AsyncImageView)findViewById(R.id.iv_head);
        headView.setOnClickListener(this);
        headView1 = (AsyncImageView)findViewById(R.id.iv_head_second);
        headView1.setOnClickListener(this);
        circleIcon = (AsyncImageView)findViewById(R.id.iv_circle_head);
        circleIcon.setOnClickListener(this);
        content = (TextView)findViewById(R.id.news_content);
        newsMore = (TextView)findViewById(R.id.news_has_more);
        newsMore.setOnClickListener(this);
        secondHeadLayout = (RelativeLayout)findViewById(R.id.lo_user_head1);
        circleHeadLayout = (RelativeLayout)findViewById(R.id.lo_user_head2);
    }

    private AsyncTaskFactory.IResultCallback thumbnailCallback;

    /**
     * Reapplies frame, background and text-colour resources from PiaoaoApplication.resourceContext
     * instead of this view's own context. It runs at the start of every setData call, so each bind
     * reads them again from that context.
     */
    private void refreshViewsBitmap() {
        headViewBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
        headViewBg1.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
        circleViewBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.circle_head_bg));
        newsMore.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.news_has_more));
        newsMore.setTextColor(PiaoaoApplication.resourceContext.getResources().getColor(R.color.title_color));
        ImageView imgVi = (ImageView)findViewById(R.id.news_black_img);
        imgVi.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.news_black_bg));
        content.setTextColor(PiaoaoApplication.resourceContext.getResources().getColor(R.color.title_color));
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_head:
                // Falls back to -1 when the style is none of the three known classes; the home
                // page is still started with that value.
                long id = -1;
                if(mNews.getStyleData() instanceof UserAndCircleStyle){
                    UserAndCircleStyle style = (UserAndCircleStyle)mNews.getStyleData();
                    id = style.getActorUid();
                }else if(mNews.getStyleData() instanceof OneUserStyle){
                    OneUserStyle style = (OneUserStyle)mNews.getStyleData();
                    id = style.getActorUid();
                }else if(mNews.getStyleData() instanceof TwoPersonStyle){
                    TwoPersonStyle style = (TwoPersonStyle)mNews.getStyleData();
                    // For two-person entries the first avatar is user A, which matches position 1
                    // in setData.
                    id = style.getUidA();
                }
                Intent intent = new Intent(mContext,UI_UserHomePage.class);
                intent.putExtra("USER_ID", id);
                mContext.startActivity(intent);
                break;
            case R.id.iv_head_second:
                // Reuses the id local declared in the previous case, because switch cases share
                // one scope. Only TwoPersonStyle supplies user B; any other style sends -1.
                id = -1;
                if(mNews.getStyleData() instanceof TwoPersonStyle){
                    TwoPersonStyle style = (TwoPersonStyle)mNews.getStyleData();
                    id = style.getUidB();
                }
                Intent intent1 = new Intent(mContext,UI_UserHomePage.class);
                intent1.putExtra("USER_ID", id);
                mContext.startActivity(intent1);
                break;
            case R.id.iv_circle_head:
                // The circle's name, not a numeric id, goes under the circlename extra. It stays
                // null for any style other than UserAndCircleStyle.
                String cir_id = null;
                Intent intent2 = new Intent(mContext,UI_CircleDetail.class);
                if(mNews.getStyleData() instanceof UserAndCircleStyle){
                    UserAndCircleStyle style = (UserAndCircleStyle)mNews.getStyleData();
                    cir_id = style.getCirName();
                }
                intent2.putExtra("circlename", cir_id);
                mContext.startActivity(intent2);
                break;
            case R.id.news_has_more:
                if(moreCallback != null){
                    moreCallback.onMoreCallBack(mNews);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Used when the view is inflated from XML with attributes.
     */
    public NewsBlackBgView(Context context,AttributeSet attribute) {
        super(context,attribute);
        initViews(context);
    }

    public NewsBlackBgView(Context context) {
        super(context);
        initViews(context);
    }
    
    public NewsBlackBgView(Context context, AsyncTaskFactory.IResultCallback call) {
        super(context);
        initViews(context);
        thumbnailCallback = call;
    }
    
    /**
     * Fullest constructor: it also wires the more-listener that onClick forwards to.
     */
    public NewsBlackBgView(Context context, AsyncTaskFactory.IResultCallback call, NewsPiaoMsgStyleView.NewMoreListener moreCall) {
        super(context);
        initViews(context);
        thumbnailCallback = call;
        moreCallback = moreCall;
    }

    public void setCallback(AsyncTaskFactory.IResultCallback photo) {
        thumbnailCallback = photo;
    }

    /**
     * Binds one entry. It reskins the views, stores the entry for onClick, shows the more label
     * only when hasMore is set, then picks the avatar layout by style class. A style of any other
     * class leaves the avatars and layout visibility as the previous bind left them, while the
     * text below is still replaced.
     */
    public void setData(NNews news){
        refreshViewsBitmap();
        mNews = news;
        if(news.hasMore){
            newsMore.setVisibility(View.VISIBLE);
        }else{
            newsMore.setVisibility(View.GONE);
        }
        
        if(news.getStyleData() instanceof UserAndCircleStyle){
            UserAndCircleStyle style = (UserAndCircleStyle)news.getStyleData();
            headHandler(style.getActorAvatar(), style.getActorUid(), 1);
            circleHandler(style.getCirIcon(), style.getCirName());
            secondHeadLayout.setVisibility(View.GONE);
            circleHeadLayout.setVisibility(View.VISIBLE);
        }else if(news.getStyleData() instanceof OneUserStyle){
            OneUserStyle style = (OneUserStyle)news.getStyleData();
            headHandler(style.getActorAvatar(), style.getActorUid(), 1);
            secondHeadLayout.setVisibility(View.GONE);
            circleHeadLayout.setVisibility(View.GONE);
        }else if(news.getStyleData() instanceof TwoPersonStyle){
            TwoPersonStyle style = (TwoPersonStyle)news.getStyleData();
            secondHeadLayout.setVisibility(View.VISIBLE);
            circleHeadLayout.setVisibility(View.GONE);
            headHandler(style.getAvatarA(), style.getUidA(), 1);
            headHandler(style.getAvatarB(), style.getUidB(), 2);
        }
        
        content.setText(news.getPureContent());
    }
    
    /**
     * Loads an avatar into slot 1 (headView) or slot 2 (headView1) as a USER_HEAD ImageBean keyed
     * by the user id. Any other position is ignored.
     */
    public void headHandler(String url, long id, int position){
        if(position == 1){
            headView.setUrl(new ImageBean(ImageType.USER_HEAD,id,url));
        }else if(position == 2){
            headView1.setUrl(new ImageBean(ImageType.USER_HEAD,id,url));
        }
    }
    
    /**
     * Loads the circle icon keyed by circle name. A null url skips the load, so the icon keeps
     * whatever image it already shows.
     */
    public void circleHandler(String url, String id){
        if(url != null){
            circleIcon.setUrl(new ImageBean(ImageType.CIRCLE_HEAD,id,url));
        }
    }
    
    /**
     * Sets the first avatar directly from a bitmap, without going through ImageBean loading.
     */
    public void setHeadView(Bitmap photo) {
        headView.setImageBitmap(photo);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
