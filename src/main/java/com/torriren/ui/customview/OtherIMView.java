/*
 * A chat row for a message received from another user: avatar, nickname and a bubble that shows
 * text, a location, an image or an audio clip. initViews inflates the layout, caches the children
 * and routes their taps to onClick. setData stores the message, picks the bubble background and,
 * by contentType, decides which child views are visible and what they show. onClick opens the map,
 * the image preview or the sender's home page, or hands audio play and stop to the listener. The
 * listener and the thumbnail callback come from the three-argument constructor or the setters, and
 * they must be set before taps arrive or a location message without cached text is shown.
 */
package com.torriren.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.melrirel.common.enums.IMContentType;
import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.gps.Geo;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.MapPiaoXinPositionActivity;
import com.torriren.ui.UI_PiaotuPreview;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.Utils;
import com.melrirel.common.msg.IMMessage;

public class OtherIMView extends RelativeLayout implements
        View.OnClickListener
{

    /**
     * Handed to addLocationTask when a location message has no cached address text.
     */
    private AsyncTaskFactory.IResultCallback thumbnailCallback;

    /**
     * Receives delete, play and stop requests for the current message.
     */
    private ChatFriendItem.IMListener listener;

    private long uid;

    private Context mContext;

    private AsyncImageView headView;

    private TextView nickName;

    private TextView imContent;

    private RelativeLayout layout;

    private RelativeLayout textLayout;

    private ImageView positionIcon;

    private AsyncImageView photo;

    private LinearLayout soundLayout;

    private TextView soundTime;

    /**
     * Set by setData and read by every click handler and dialog button, so setData must run before
     * the row can be tapped.
     */
    IMMessage imessage;

    private ImageView soundImg;

    /**
     * Shown in place of soundLayout while this message's audio is playing.
     */
    private RelativeLayout playingLayout;

    private MyProgress progress;

    private void initViews(Context context)
    {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.im_other_item, this, true);

        headView = (AsyncImageView) findViewById(R.id.iv_head);
        headView.setOnClickListener(this);
        nickName = (TextView) findViewById(R.id.im_nickName);
        nickName.setOnClickListener(this);
        imContent = (TextView) findViewById(R.id.im_content);

        layout = (RelativeLayout) findViewById(R.id.news_system_layout);
        textLayout = (RelativeLayout) findViewById(R.id.news_content_layout);

        positionIcon = (ImageView) findViewById(R.id.im_position_icon);
        positionIcon.setOnClickListener(this);

        soundLayout = (LinearLayout) findViewById(R.id.im_sound_layout);
        soundLayout.setOnClickListener(this);
        soundTime = (TextView) findViewById(R.id.sound_time);

        playingLayout = (RelativeLayout) findViewById(R.id.layout_playing);
        progress = (MyProgress) findViewById(R.id.progress);
        // Fixed caption on the progress view, which is itself clickable and asks the listener to
        // stop playback.
        progress.setSecondText("播放中，点击停止");
        progress.setOnClickListener(this);

        photo = (AsyncImageView) findViewById(R.id.im_img);
        soundImg = (ImageView) findViewById(R.id.im_sound);
        soundImg.setOnClickListener(this);
        // A tap on the row itself, outside the clickable children, reports a delete request for
        // the current message id.
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onDeleteBtnClick(imessage.mid);
            }
        });
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setOnClickListener(this);
    }

    private void refreshUI()
    {
        // Runs at the start of each setData and resets the avatar background drawable through the
        // application's resource context.
        ImageView head_view = (ImageView)findViewById(R.id.iv_head_bg);
        head_view.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
    }

    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.del_btn:
                listener.onDeleteBtnClick(imessage.mid);
                break;
            case R.id.im_position_icon:
                // This branch breaks only inside the if. With a null position, control falls
                // through to the im_img case and previews rscUrl if it is set.
                if (imessage.position != null)
                {
                    Intent intent = new Intent(mContext,
                            MapPiaoXinPositionActivity.class);
                    intent.putExtra("latitudeE6", imessage.position.latitudeE6);
                    intent.putExtra("longitudeE6", imessage.position.longitudeE6);
                    mContext.startActivity(intent);
                    break;
                }
                // no position: falls through to the image preview
            case R.id.im_img:
                if (imessage.rscUrl != null)
                    photoPreview();
                break;
            case R.id.im_sound:
            case R.id.im_sound_layout:
                // The row switches to the playing layout at once. A later setData picks the layout
                // again from the state and playURL it is given.
                soundLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.VISIBLE);
                listener.onPlayAudio(imessage);
                break;
            case R.id.progress:
                listener.onStopAudio(imessage);
                break;
            case R.id.iv_head:
                // The avatar opens the sender's home page, keyed by fromUID.
                Intent intent = new Intent(mContext,UI_UserHomePage.class);
                intent.putExtra("USER_ID", imessage.fromUID);
                mContext.startActivity(intent);
                break;
        }
    }

    private void photoPreview()
    {
        // A confirmation dialog appears only when Wi-Fi is off and bandwidthMode is 1. Otherwise
        // the preview opens at once. Both paths pass rscUrl under the key Url.
        if (!Utils.connectWifi()
                && PiaoaoApplication.personalSetting.bandwidthMode == 1)
        {
            new AlertDialog.Builder(mContext)
                    .setMessage(R.string.view_big_photo_alert)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    intent.setClass(mContext,
                                            UI_PiaotuPreview.class);
                                    bundle.putString("Url", imessage.rscUrl);
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener()
                            {
                                // Cancel only closes the dialog, and nothing is opened.
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {

                                }
                            }).create().show();
        }
        else
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(mContext, UI_PiaotuPreview.class);
            bundle.putString("Url", imessage.rscUrl);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    public void setIMListener(ChatFriendItem.IMListener listener)
    {
        this.listener = listener;
    }

    public OtherIMView(Context context, AttributeSet attribute)
    {
        super(context, attribute);
        initViews(context);
    }

    public OtherIMView(Context context)
    {
        super(context);
        initViews(context);
    }

    /**
     * initViews runs first so the views exist. The callbacks are stored after it. The other
     * constructors leave the listener unset until setIMListener is called.
     */
    public OtherIMView(Context context,
            AsyncTaskFactory.IResultCallback Callback, ChatFriendItem.IMListener imListener)
    {
        super(context);
        initViews(context);
        thumbnailCallback = Callback;
        listener = imListener;
    }

    /**
     * Replaces the callback used by later setData calls that queue location lookups.
     */
    public void setCallback(AsyncTaskFactory.IResultCallback Callback)
    {
        thumbnailCallback = Callback;
    }

    /**
     * isShowDel picks the bubble background. playURL, state and progress describe the current
     * playback: with state 1 and a playURL equal to this message's rscUrl, an audio row shows the
     * progress view at that progress. In every other case it shows the sound layout.
     */
    public void setData(IMMessage message, boolean isShowDel, String playURL,
            int state, int progress)
    {
        refreshUI();
        imessage = message;
        if (isShowDel)
            layout.setBackgroundResource(R.drawable.other_im_bg_del);
        else
            layout.setBackgroundResource(R.drawable.other_im_bg);
        nickName.setText(message.fromNickName);
        headView.setUrl(new ImageBean(ImageType.USER_HEAD, message.fromUID, message.fromAvatarURL));
        // The text is set before the switch. The default branch sets it again, and the location
        // branch may replace it.
        imContent.setText(Utils.parsePiaoxinContent(message.content));
        // Case order does not affect matching. Any contentType other than LOCATION, IMAGE or AUDIO
        // gets the plain-text layout.
        switch (imessage.contentType)
        {
            default:
                textLayout.setVisibility(View.VISIBLE);
                positionIcon.setVisibility(View.GONE);
                soundLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.GONE);
                photo.setVisibility(View.GONE);
                imContent.setText(Utils.parsePiaoxinContent(message.content));
                break;
            case IMContentType.LOCATION:
                textLayout.setVisibility(View.VISIBLE);
                positionIcon.setVisibility(View.VISIBLE);
                soundLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.GONE);
                photo.setVisibility(View.GONE);
                // Non-empty content is shown after the fixed prefix. Only empty or null content
                // falls back to an address or distance worked out from position, which must then
                // be non-null.
                if (message.content != null && message.content.length() > 0)
                {
                    imContent.setText("我的位置:" + message.content);
                }
                else
                {
                    // E6 values are integer degrees times one million, so dividing by 1e6 gives
                    // degrees; for example 39904200 becomes 39.9042.
                    String url = AsyncTaskFactory.getGpsToLocationURL(
                            (double) message.position.latitudeE6 / 1e6,
                            (double) message.position.longitudeE6 / 1e6);
                    // A null result means no address text is stored for this URL. The row then
                    // shows the distance from myPosition and hands the URL and the degree strings
                    // to addLocationTask with thumbnailCallback.
                    if (Utils.getlocationData(url) == null)
                    {
                        imContent
                                .setText("距离:"
                                        + Utils
                                                .getDistanceDisc(
                                                        mContext,
                                                        Geo.GetDistance(
                                                                PiaoaoApplication.myPosition,
                                                                message.position)));
                        AsyncTaskFactory.getInstance().addLocationTask(
                                thumbnailCallback,
                                url,
                                message.position.latitudeE6 / 1e6 + "",
                                message.position.longitudeE6 / 1e6 + "");
                    }
                    else
                    {
                        // When address text exists for the URL, it is looked up a second time here
                        // and shown after the fixed prefix.
                        imContent.setText("我的位置:"
                                + Utils.getlocationData(url));
                    }
                }
                break;
            case IMContentType.IMAGE:
                textLayout.setVisibility(View.GONE);
                positionIcon.setVisibility(View.GONE);
                soundLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.GONE);
                photo.setVisibility(View.VISIBLE);
                // The bubble loads the middle-size URL keyed by the message id, while a tap
                // previews rscUrl.
                photo.setUrl(new ImageBean(ImageType.PHOTO_IM,
                        message.mid, message.getMiddleUrl()));
                break;
            case IMContentType.AUDIO:
                textLayout.setVisibility(View.GONE);
                positionIcon.setVisibility(View.GONE);
                if (message.content != null)
                    soundTime.setText(message.content);
                if (state == 1
                        && playURL.equals(message.rscUrl))
                {
                    soundLayout.setVisibility(View.GONE);
                    playingLayout.setVisibility(View.VISIBLE);
                    // this.progress is the progress view field, since the progress parameter
                    // shadows it inside this method.
                    this.progress.setProgress(progress);
                }
                else
                {
                    soundLayout.setVisibility(View.VISIBLE);
                    playingLayout.setVisibility(View.GONE);
                }
                photo.setVisibility(View.GONE);
                break;
        }
    }

    public void setHeadView(Bitmap head)
    {
        // Sets the avatar bitmap directly, apart from the URL-based load that setData starts.
        headView.setImageBitmap(head);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }
}
