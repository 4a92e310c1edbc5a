/*
 * A list row that shows one news item's text and, when tapped, opens the screen its jump target
 * picks. Both constructors run initViews, which inflates the row into this view and registers the
 * view as its own click listener. setData stores the item and shows its pure content, and rebind
 * applies the stored item again. onClick reads jumpType, builds an Intent for one of nine screens
 * and passes jumpVal (parsed or raw) and clickHandle as extras. Case 5 also writes the shared
 * GlobalField tab and news indexes before starting the top frame.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.ui.ChatFriendActivity;
import com.torriren.ui.MessageActivity;
import com.torriren.ui.UI_CircleDetail;
import com.torriren.ui.UI_DetailInfoEdit;
import com.torriren.ui.UI_MutiLayerPiao;
import com.torriren.ui.UI_PiaomsgDetail;
import com.torriren.ui.UI_PublishPiao;
import com.torriren.ui.UI_TopFrame;
import com.torriren.ui.UI_UserHomePage;
import com.melrirel.common.news.NNews;

public class NewsSystemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Used as the starting point for every activity launched in onClick.
     */
    private Context mContext;
    /**
     * Set by setData and read later by onClick and rebind, so setData must run before either of
     * them.
     */
    private NNews mNews;
    private TextView content;
    
    private void initViews(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly to this layout, which is why
        // findViewById on this view finds the text view.
        inflater.inflate(R.layout.news_system_item, this, true);
        content = (TextView) findViewById(R.id.news_content);
        // The whole row, not just the text, reacts to taps.
        this.setOnClickListener(this);
    }

    public NewsSystemView(Context context, AttributeSet attribute) {
        super(context, attribute);
        initViews(context);
    }

    public NewsSystemView(Context context) {
        super(context);
        initViews(context);
    }
    
    public void setData(NNews news) {
        mNews = news;
        // The news argument must be non-null, because getPureContent is called on it.
        content.setText(news.getPureContent());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void rebind() {
        // Applies the item stored by the last setData call again, so that call must have happened
        // first.
        setData(mNews);
    }

    @Override
    public void onClick(View v) {
        // An item with no jump target ignores taps, and an unknown jumpType reaches the empty
        // default branch.
        if (mNews.getJumpTo() != null) {
            switch (mNews.getJumpTo().jumpType) {
                case 1:
                    Intent piaomsgDetailIntent = new Intent(mContext, UI_PiaomsgDetail.class);
                    // jumpVal must be decimal text here; for example "42" becomes 42L under the
                    // key currentPID.
                    piaomsgDetailIntent.putExtra("currentPID", Long.parseLong(mNews.getJumpTo().jumpVal));
                    piaomsgDetailIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                    mContext.startActivity(piaomsgDetailIntent);
                    break;
                case 2:
                    Intent userHomeIntent = new Intent(mContext, UI_UserHomePage.class);
                    userHomeIntent.putExtra("USER_ID", Long.parseLong(mNews.getJumpTo().jumpVal));
                    userHomeIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                    mContext.startActivity(userHomeIntent);
                    break;
                case 3:
                    Intent circleDetailIntent = new Intent(mContext, UI_CircleDetail.class);
                    // Unlike the id cases, the circle case passes jumpVal through as a string
                    // without parsing.
                    circleDetailIntent.putExtra("circlename", mNews.getJumpTo().jumpVal);
                    circleDetailIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                    mContext.startActivity(circleDetailIntent);
                    break;
                case 4:
                    Intent infoEditIntent = new Intent(mContext, UI_DetailInfoEdit.class);
                    infoEditIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                    mContext.startActivity(infoEditIntent);
                    break;
                case 5:
                    // Return to the top frame on the news tab
                    Intent topFrameIntent = new Intent(mContext, UI_TopFrame.class);
                    // With SINGLE_TOP and CLEAR_TOP, an existing top frame in the task has the
                    // activities above it cleared and is reused instead of being stacked again.
                    topFrameIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Tab index 3 is stored in shared static state and also sent as the Index
                    // extra. The news index changes only when jumpVal is present, so a null
                    // jumpVal keeps the earlier value.
                    GlobalField.currentTabIndex = 3;
                    if (mNews.getJumpTo().jumpVal != null)
                        GlobalField.currentNewsIndex = Integer.parseInt(mNews
                                .getJumpTo().jumpVal);
                    topFrameIntent.putExtra("Index", GlobalField.currentTabIndex);
                    topFrameIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                    mContext.startActivity(topFrameIntent);
                    break;
                case 6:
                    Intent publishIntent = new Intent(mContext, UI_PublishPiao.class);
                    publishIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                    mContext.startActivity(publishIntent);
                    break;
                case 7:
                    // Cases 7 and 9 do nothing when jumpVal is null, because both need it as a
                    // numeric id.
                    if (mNews.getJumpTo().jumpVal != null) {
                        Intent messageIntent = new Intent();
                        messageIntent.putExtra("IM_UID", Long.parseLong(mNews.getJumpTo().jumpVal));
                        messageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        messageIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                        messageIntent.setClass(mContext, MessageActivity.class);
                        mContext.startActivity(messageIntent);
                    }
                    break;
                case 8:
                    Intent chatIntent = new Intent(mContext, ChatFriendActivity.class);
                    chatIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                    mContext.startActivity(chatIntent);
                    break;
                case 9:
                    if (mNews.getJumpTo().jumpVal != null) {
                        Intent mutiLayerIntent = new Intent(mContext,UI_MutiLayerPiao.class);
                        // Extra keys are case-sensitive, so the receiving screen reads currentPid,
                        // which differs from the currentPID key used in case 1.
                        mutiLayerIntent.putExtra("currentPid", Long.parseLong(mNews.getJumpTo().jumpVal));
                        mutiLayerIntent.putExtra("clickHandle", mNews.getJumpTo().clickHandle);
                        mContext.startActivity(mutiLayerIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
