/*
 * Renders one news entry whose style data is a PiaoMsgStyle. It shows the actor's avatar and name,
 * an action label, the new message text with an optional thumbnail, a quoted target message with
 * its author, a timestamp and a distance from the device's position. setData switches on the
 * style's action code to decide which pieces are visible, and photoHandler resizes the text column
 * to make room for a thumbnail. onClick reads the stored entry to open the user home page, or the
 * detail screen for either the new or the target message. It also forwards more-label taps to a
 * NewMoreListener, which NewsBlackBgView uses as well.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.service.gps.Geo;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.UI_PiaomsgDetail;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.Utils;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.styles.PiaoMsgStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsPiaoMsgStyleView extends RelativeLayout implements View.OnClickListener{
    private Context mContext;

    /**
     * Entry from the last setData call; onClick casts its style data to PiaoMsgStyle, so it must
     * be set before any tap is handled.
     */
    private NNews mNews;
    private AsyncImageView photoView;
    
    private AsyncImageView headView;
    private ImageView headViewBg;

    private TextView firstNickname;
    private TextView piaoAction;
    private TextView newsContent;
    private TextView replyContent;
    private TextView time;
    private TextView position;
    private TextView replyNickname;
    private TextView newsMore;
    
    /**
     * Container for the quoted target message and its author's nickname.
     */
    private LinearLayout replyLayout;
    private RelativeLayout contentLayout;
    private ImageView voiceTag;

    /**
     * Set by the four-argument constructor or by setMoreCallBack; a null value makes more-label
     * taps do nothing.
     */
    private NewMoreListener moreCallback;
    
    /**
     * Inflates news_piao_item into this layout and caches its children. Besides the avatar and the
     * more label, the content text, reply text, reply container, content container and this view
     * itself all get the click listener. A tap anywhere on the item therefore reaches onClick, and
     * taps on the root fall into its default branch. The photo view is given
     * GlobalField.defaultPhoto as its default image.
     */
    private void initViews(Context context) {
        this.mContext = context;
        LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.news_piao_item,this,true);
        headView = (AsyncImageView)findViewById(R.id.iv_head);
        headViewBg = (ImageView)findViewById(R.id.iv_head_bg);
        headView.setOnClickListener(this);
        firstNickname = (TextView)findViewById(R.id.first_nick_name);
        piaoAction = (TextView)findViewById(R.id.piao_action);
        newsContent = (TextView)findViewById(R.id.news_content);
        newsContent.setOnClickListener(this);
        replyNickname = (TextView)findViewById(R.id.reply_nick_name);
        replyContent = (TextView)findViewById(R.id.reply_content);
        replyContent.setOnClickListener(this);
        position = (TextView)findViewById(R.id.news_position);
        time = (TextView)findViewById(R.id.news_time);
        photoView = (AsyncImageView)findViewById(R.id.news_photo);
        photoView.setDefaultImageBitmap(GlobalField.defaultPhoto);
        replyLayout = (LinearLayout)findViewById(R.id.news_piao_reply);
        contentLayout = (RelativeLayout) findViewById(R.id.news_piaocontent_layout);
        replyLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        newsMore = (TextView)findViewById(R.id.news_has_more);
        newsMore.setOnClickListener(this);
        voiceTag = (ImageView)findViewById(R.id.iv_voice_tag);
        this.setOnClickListener(this);
    }

    private AsyncTaskFactory.IResultCallback thumbnailCallback;

    /**
     * Reapplies the head frame, the more-label skin and the item background from
     * PiaoaoApplication.resourceContext on every setData call.
     */
    private void refreshViewsBitmap() {
        headViewBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
        newsMore.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.news_has_more));
        newsMore.setTextColor(PiaoaoApplication.resourceContext.getResources().getColor(R.color.title_color));
        findViewById(R.id.news_system_layout).setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.melrirel_bg));
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_head:
                Intent intent = new Intent(mContext,UI_UserHomePage.class);
                intent.putExtra("USER_ID", ((PiaoMsgStyle)mNews.getStyleData()).getActorUid());
                mContext.startActivity(intent);
                break;
            // The reply container and its text both open the detail screen for the target message
            // (getAimPiao), passed as a Serializable under currentPiaoxin.
            case R.id.news_piao_reply:
            case R.id.reply_content:
                Intent intent1 = new Intent(mContext, UI_PiaomsgDetail.class);
                PiaoMsgStyle pmStyle = (PiaoMsgStyle)mNews.getStyleData();
                Bundle bundle = new Bundle();
                bundle.putSerializable("currentPiaoxin", pmStyle.getAimPiao());
                intent1.putExtras(bundle);
                mContext.startActivity(intent1);
                break;
            case R.id.news_content:
            case R.id.news_piaocontent_layout:
                // Opens the new message only while its text is visible, which happens after action
                // 0 or 3. After action 1 or 2 the tap does nothing.
                if(newsContent.getVisibility() == View.VISIBLE){
                    Intent intent2 = new Intent(mContext, UI_PiaomsgDetail.class);
                    PiaoMsgStyle pmStyle1 = (PiaoMsgStyle)mNews.getStyleData();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("currentPiaoxin", pmStyle1.getNewPiao());
                    intent2.putExtras(bundle1);
                    mContext.startActivity(intent2);
                }
                break;
            case R.id.news_has_more:
                if(moreCallback != null){
                    moreCallback.onMoreCallBack(mNews);
                }
                break;
            default:
                // Reached by taps on the item root, which has no case of its own; it behaves
                // exactly like a tap on the content.
                if(newsContent.getVisibility() == View.VISIBLE){
                    Intent intent2 = new Intent(mContext, UI_PiaomsgDetail.class);
                    PiaoMsgStyle pmStyle1 = (PiaoMsgStyle)mNews.getStyleData();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("currentPiaoxin", pmStyle1.getNewPiao());
                    intent2.putExtras(bundle1);
                    mContext.startActivity(intent2);
                }
                break;
        }
    }

    /**
     * Callback for the more label. Both news views call onMoreCallBack with their current entry,
     * and only when a listener is set.
     */
    public interface NewMoreListener{
        public void onMoreCallBack(NNews news);
    };
    
    /**
     * Used when the view is inflated from XML with attributes.
     */
    public NewsPiaoMsgStyleView(Context context,AttributeSet attribute) {
        super(context,attribute);
        initViews(context);
    }

    public NewsPiaoMsgStyleView(Context context) {
        super(context);
        initViews(context);
    }
    
    public NewsPiaoMsgStyleView(Context context, AsyncTaskFactory.IResultCallback call) {
        super(context);
        initViews(context);
        thumbnailCallback = call;
    }
    
    public NewsPiaoMsgStyleView(Context context, AsyncTaskFactory.IResultCallback call, NewMoreListener moreCall) {
        super(context);
        initViews(context);
        thumbnailCallback = call;
        moreCallback = moreCall;
    }

    public void setCallback(AsyncTaskFactory.IResultCallback photo) {
        thumbnailCallback = photo;
    }
    /**
     * The only way to attach a more-listener after construction; NewsBlackBgView has no
     * equivalent.
     */
    public void setMoreCallBack(NewMoreListener callback){
        moreCallback = callback;
    }

    /**
     * Binds a PiaoMsgStyle entry, setting the name, more label, avatar, time and distance for
     * every action code. The voice tag is hidden first and shown again only by branches that find
     * audio on the message they display. An action code outside 0–3 leaves every action-dependent
     * view as the previous bind set it.
     */
    public void setData(NNews news){
        refreshViewsBitmap();
        mNews = news;
        PiaoMsgStyle style = (PiaoMsgStyle)news.getStyleData();
        firstNickname.setText(style.getActorName());
        if(news.hasMore){
            newsMore.setVisibility(View.VISIBLE);
        }else{
            newsMore.setVisibility(View.GONE);
        }
        headView.setUrl(new ImageBean(ImageType.USER_HEAD,style.getActorUid(),style.getActorAvatar()));
        voiceTag.setVisibility(View.GONE);
        // Action 0 shows the label and the new message. Action 1 shows the label and the quoted
        // target with its author, and hides the photo. Action 2 hides the label, content, reply
        // and photo. Action 3 shows both the new message and the quoted target, with no label.
        switch(style.getAction()){
        case 0:
            //状态为首次发送,则显示首次发送样式
            piaoAction.setVisibility(View.VISIBLE);
            piaoAction.setText("发布了飘信");
            replyLayout.setVisibility(View.GONE);
            newsContent.setVisibility(View.VISIBLE);
            newsContent.setText(Utils.parsePiaoxinContent(style.getNewPiao().retrieveTextContent()));
            if(style.getNewPiao().hasAudio){
                voiceTag.setVisibility(View.VISIBLE);
            }
            // Resets the minimum to one line so a previous bind's minimum does not carry over. It
            // is raised to three only when the message contains an image and the text reports
            // fewer than three lines.
            newsContent.setMinLines(1);
            if(newsContent.getLineCount() < 3 && style.getNewPiao().containsImage()){
                newsContent.setMinLines(3);
            }
            photoHandler(style.getNewPiao());
            break;
        case 1:
            //状态是推荐飘信
            piaoAction.setVisibility(View.VISIBLE);
            piaoAction.setText("推荐了飘信");
            newsContent.setVisibility(View.GONE);
            replyLayout.setVisibility(View.VISIBLE);
            replyContent.setText(Utils.parsePiaoxinContent(style.getAimPiao().retrieveTextContent()));
            if(style.getAimPiao().hasAudio){
                voiceTag.setVisibility(View.VISIBLE);
            }
            replyNickname.setText(style.getAimPiao().getAuthorNickName());
            // Restores full width, because an earlier bind through photoHandler may have narrowed
            // the content column to 120 or 160.
            RelativeLayout.LayoutParams params = (LayoutParams) newsContent.getLayoutParams();
            params.width = LayoutParams.FILL_PARENT;
            newsContent.setLayoutParams(params);
            photoView.setVisibility(View.GONE);
            break;
        case 2:
            piaoAction.setVisibility(View.GONE);
            newsContent.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            break;
        case 3:
            piaoAction.setVisibility(View.GONE);
            newsContent.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.VISIBLE);
            newsContent.setText(Utils.parsePiaoxinContent(style.getNewPiao().retrieveTextContent()));
            if(style.getNewPiao().hasAudio){
                voiceTag.setVisibility(View.VISIBLE);
            }
            replyContent.setText(Utils.parsePiaoxinContent(style.getAimPiao().retrieveTextContent()));
            replyNickname.setText(style.getAimPiao().getAuthorNickName());
            newsContent.setMinLines(1);
            if(newsContent.getLineCount() < 3 && style.getNewPiao().containsImage()){
                newsContent.setMinLines(3);
            }
            photoHandler(style.getNewPiao());
            break;
        }
        
        //format the time stamp
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // getDate is read as milliseconds since the epoch and formatted in the default time zone
        // without a year. For example, 5 March at 14:07 gives 03-05 14:07.
        String date = sdf.format(new Date(news.getDate()));
        time.setText(date);
        
        // Distance is measured from PiaoaoApplication.myPosition to the entry's position. An entry
        // without a position clears the text, so a reused view shows no old distance.
        if(news.getPosition() != null){
            position.setText(getDistanceDisc(Geo.GetDistance(PiaoaoApplication.myPosition,news.getPosition())));
        }else{
            position.setText("");
        }
    }
    
    /**
     * Builds the distance_for_news prefix, a space, the number, a space and a unit string. Values
     * below 1000 are shown in meters. From 1000 up, the value is divided by 1000 with integer
     * division, so 999 gives 999 meters while 2750 gives 2 kilometers, truncated rather than
     * rounded.
     */
    public String getDistanceDisc(int distance){
        StringBuffer reStr = new StringBuffer();
        String distanceStr = mContext.getResources().getString(R.string.distance_for_news);
        reStr.append(distanceStr).append(" ");
        if(distance < 1000){
            reStr.append(distance).append(" ").append(mContext.getResources().getString(R.string.meter));
        }else{
            reStr.append(distance/1000).append(" ").append(mContext.getResources().getString(R.string.kilometer));
        }
        return reStr.toString();
    }
    
    /**
     * Shows the thumbnail only when the message flags hasImage and has a thumbnail URL. In that
     * case the content text is narrowed to a fixed pixel width so it sits beside the photo, and
     * the image loads as PHOTO_ON_PIAO_ITEM keyed by the message pid. Otherwise the text goes back
     * to full width and the photo is hidden.
     */
    public void photoHandler(PiaoXin piaoXin) {
        if (piaoXin.hasImage && piaoXin.retrieveThumbImageUrl() != null) {
            LayoutParams params = (LayoutParams) newsContent.getLayoutParams();
            // 160 pixels when GlobalField.isBigScreen is set, otherwise 120.
            if (GlobalField.isBigScreen) {
                params.width = 160;
            } else {
                params.width = 120;
            }
            newsContent.setLayoutParams(params);
            photoView.setVisibility(View.VISIBLE);
            photoView.setUrl(new ImageBean(ImageType.PHOTO_ON_PIAO_ITEM, piaoXin.pid,
                    piaoXin.retrieveThumbImageUrl()));

        } else {
            LayoutParams params = (LayoutParams) newsContent.getLayoutParams();
            params.width = LayoutParams.FILL_PARENT;
            newsContent.setLayoutParams(params);
            photoView.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the thumbnail directly from a bitmap, without going through ImageBean loading.
     */
    public void setPhoto(Bitmap photo) {
        photoView.setImageBitmap(photo);
    }
    
    /**
     * Sets the avatar directly from a bitmap, without going through ImageBean loading.
     */
    public void setHeadView(Bitmap photo) {
        headView.setImageBitmap(photo);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
