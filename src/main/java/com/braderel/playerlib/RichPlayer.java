/*
 * Wraps a core Player and holds the branding and sharing settings the UI reads: image paths, two
 * colors, the share hashtag, the share switch and the remote URL. Values come from two sources:
 * readExtras applies the launch extras once, and updateConfiguration applies JSON configurations
 * pushed by the core. Whichever runs later overwrites the fields it sets. Image getters turn the
 * stored paths into drawables through ToolKitExtended. getDesyncLabel builds a status text from
 * the core's live state, speed, offset and zoom. PlayerService creates this object, feeds it the
 * extras and forwards each ConfigChanged event to updateConfiguration.
 */
package com.braderel.playerlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.braderel.coreplayer.Player;
import com.braderel.coreplayer.PlayerFactory;

import org.json.JSONObject;

class RichPlayer
{
    Player mPlayer;
    Context mContext;

    private Bundle mExtras;

    /**
     * Empty until set; all image getters except the main logo pass 0 as their fallback resource.
     */
    private String mEventImagePath   = "";
    private String mPartner1ImagePath = "";
    private String mPartner2ImagePath = "";
    private String mPartner3ImagePath = "";
    private String mPartner4ImagePath = "";
    private String mMainLogoImagePath = "";

    private int mPrimaryColor   = ConfigAppUi.VOGO_BLUE;
    private int mSecondaryColor  = Color.WHITE;
    private String mRemoteURL = null;
    private String mShareHashtag = "";
    private boolean bCanShare = false;

    /**
     * Highest configuration timestamp accepted so far. Starting at 0 means a payload whose
     * timestamp is 0 or lower is ignored.
     */
    long mLastConfigurationTimestamp = 0;

    RichPlayer(Context context)
    {
        mContext = context;
        mPlayer = PlayerFactory.create(context);
    }

    Player core()
    {
        return mPlayer;
    }

    public Drawable getEventDrawable()
    {
        return ToolKitExtended.getDrawable(mContext, 0, mEventImagePath);
    }

    private void setEventLogoDrawable(final String drawablePath)
    {
        mEventImagePath = drawablePath;
    }

    public Drawable getPartner1Drawable()
    {
        return ToolKitExtended.getDrawable(mContext, 0, mPartner1ImagePath);
    }

    private void setPartner1Drawable(final String drawablePath)
    {
        mPartner1ImagePath = drawablePath;
    }

    public Drawable getPartner2Drawable()
    {
        return ToolKitExtended.getDrawable(mContext, 0, mPartner2ImagePath);
    }

    private void setPartner2Drawable(final String drawablePath)
    {
        mPartner2ImagePath = drawablePath;
    }

    public Drawable getPartner3Drawable()
    {
        return ToolKitExtended.getDrawable(mContext, 0, mPartner3ImagePath);
    }

    private void setPartner3Drawable(final String drawablePath)
    {
        mPartner3ImagePath = drawablePath;
    }

    public Drawable getPartner4Drawable()
    {
        return ToolKitExtended.getDrawable(mContext, 0, mPartner4ImagePath);
    }

    private void setPartner4Drawable(final String drawablePath)
    {
        mPartner4ImagePath = drawablePath;
    }

    public Drawable getMainLogoDrawable()
    {
        // The only image with a bundled fallback drawable.
        return ToolKitExtended.getDrawable(mContext, R.drawable.vogo_mainlogo, mMainLogoImagePath);
    }

    private void setMainLogoDrawable(final String drawablePath)
    {
        mMainLogoImagePath = drawablePath;
    }

    public int getPrimaryColor()
    {
        return mPrimaryColor;
    }

    private void setPrimaryColor(int rgbcolor)
    {
        mPrimaryColor = rgbcolor;
    }

    public int getSecondaryColor()
    {
        return mSecondaryColor;
    }

    private void setSecondaryColor(int rgbcolor)
    {
        mSecondaryColor = rgbcolor;
    }

    private void setShareHashtag(String hashtag) { mShareHashtag = hashtag; }

    public String getShareHashtag() { return mShareHashtag; }

    private void setCanShare(boolean canShare) { bCanShare = canShare; }

    public boolean canShare()
    {
        return bCanShare;
    }

    public String getDebugExtraInfos()
    {
        return "";
    }

    /**
     * Keeps its own Bundle copy for getExtras; with null extras nothing changes and getExtras
     * keeps returning null. SPONSOR5 feeds the event logo, not a fifth partner slot.
     */
    public void readExtras(Bundle extras)
    {
        if (extras != null)
        {
            mExtras = (Bundle) extras.clone();

            if (extras.containsKey(Params.PRIMARY_COLOR))
                setPrimaryColor(extras.getInt(Params.PRIMARY_COLOR, 0));

            if (extras.containsKey(Params.SPONSOR1))
                setPartner1Drawable(extras.getString(Params.SPONSOR1));
            if (extras.containsKey(Params.SPONSOR2))
                setPartner2Drawable(extras.getString(Params.SPONSOR2));
            if (extras.containsKey(Params.SPONSOR3))
                setPartner3Drawable(extras.getString(Params.SPONSOR3));
            if (extras.containsKey(Params.SPONSOR4))
                setPartner4Drawable(extras.getString(Params.SPONSOR4));
            if (extras.containsKey(Params.MAIN_LOGO))
                setMainLogoDrawable(extras.getString(Params.MAIN_LOGO));
            if (extras.containsKey(Params.SPONSOR5))
                setEventLogoDrawable(extras.getString(Params.SPONSOR5));
            if (extras.containsKey(Params.REMOTE_URL)) {
                mRemoteURL = extras.getString(Params.REMOTE_URL);
            }
        }
    }

    public Bundle getExtras()
    {
        return mExtras;
    }

    /**
     * A payload without a timestamp is always applied. With one, it must be newer: if the last
     * value is 100, a payload with 100 is dropped and one with 101 is applied and recorded. The
     * timestamp is read with getInt, so it must fit in an int. Any exception is swallowed, which
     * leaves the fields set before the failing key changed and the new timestamp already stored.
     */
    void updateConfiguration(JSONObject jsonConfiguration)
    {
        try
        {
            // check timestamp if any
            if (jsonConfiguration.has("current_timestamp"))
            {
                long newTimestamp = jsonConfiguration.getInt("current_timestamp");
                if (newTimestamp <= mLastConfigurationTimestamp)
                    return; // ignore this payload (data already received)
                mLastConfigurationTimestamp = newTimestamp;
            }

            if (jsonConfiguration.has("img_logo"))
                setEventLogoDrawable( jsonConfiguration.getString("img_logo") );
            if (jsonConfiguration.has("img_partner1"))
                setPartner1Drawable( jsonConfiguration.getString("img_partner1") );
            if (jsonConfiguration.has("img_partner2"))
                setPartner2Drawable( jsonConfiguration.getString("img_partner2") );
            if (jsonConfiguration.has("img_partner3"))
                setPartner3Drawable( jsonConfiguration.getString("img_partner3") );
            if (jsonConfiguration.has("img_partner4"))
                setPartner4Drawable( jsonConfiguration.getString("img_partner4") );
            if (jsonConfiguration.has("img_Main_Logo"))
                setMainLogoDrawable( jsonConfiguration.getString("img_Main_Logo") );
            // Both colors are passed through ToolKitExtended.WindowToAndroidColor before they are
            // stored.
            if (jsonConfiguration.has("clrButtonNormal"))
                setPrimaryColor( ToolKitExtended.WindowToAndroidColor(jsonConfiguration.getInt("clrButtonNormal")) );
            if (jsonConfiguration.has("clrButtonSelected"))
                setSecondaryColor( ToolKitExtended.WindowToAndroidColor(jsonConfiguration.getInt("clrButtonSelected")) );
            if (jsonConfiguration.has("ShareHashtag"))
                setShareHashtag( jsonConfiguration.getString("ShareHashtag") );
            if (jsonConfiguration.has("CanShare"))
                setCanShare( jsonConfiguration.getBoolean("CanShare") );
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Live playback shows only the live text. Otherwise the text is the offset time, with a
     * slow-motion line when the speed is neither 100 nor 0 and a pause line when it is 0. A zoom
     * other than 1.0 adds a line with two significant digits followed by a line separator, for
     * example "Zoom x1.5".
     */
    public String getDesyncLabel()
    {
        final int speed = mPlayer.getSpeed();
        final int desync = mPlayer.getLiveDesynchronization();
        final boolean isLive = mPlayer.isLive();

        String szText;
        if (isLive)
            szText = mContext.getString(R.string.video_live);
        else
        {
            szText = computeSyncLabelTime(desync);
            if (speed != 100 && speed != 0)
                szText = szText + "\n" + mContext.getString(R.string.video_slowmotion);
            if (speed == 0)
                szText = szText + "\n" + mContext.getString(R.string.video_pause);
        }
        if (mPlayer.getZoom() != 1.0)
            szText = szText + "\nZoom x" + String.format("%.2g%n", mPlayer.getZoom());

        return szText;
    }

    /**
     * Red while live, white otherwise, matching the live/offset text of getDesyncLabel.
     */
    public int getDesyncLabelColor()
    {
        return (mPlayer.isLive() ? Color.RED : Color.WHITE);
    }

    /**
     * Formats a millisecond offset as minus, padded minutes, colon, seconds. For example, 75500
     * gives lMin 1 and lSec (75500 - 60000) / 1000 = 15, so the result is "-01:15". Minutes from
     * 10 up are not padded: 600000 gives "-10:00".
     */
    protected String computeSyncLabelTime(int desync_ms)
    {
        String res = "";
        int lMin = desync_ms / 60000;
        int lSec = (int) ((desync_ms - lMin * 60000.0) / 1000.0);

        if (lSec >= 60)
        {
            lSec -= 60;
            lMin += 0;
        }

        if (lMin < 10)		res += "-0" + lMin;
        else				res += "-" + lMin;

        if (lSec < 10)		res += ":0" + lSec;
        else				res += ":" + lSec;

        return res;
    }
}
