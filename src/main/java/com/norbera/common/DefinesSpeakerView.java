/*
 * Builds and refills one speaker row for a list. On the left is the speaker's picture, or a
 * monogram made from the first and last name, with an optional small foreground badge and an
 * optional overlay image. On the right are the name, title, organization and four small status
 * icons. Callers set the data first, through the setters or SetParameters, and then call
 * BuildView; it creates the views with fixed IDs and passes the row to BuildViewFromTags to fill
 * them. ReuseView and Refresh rely on view fields kept from that build. Pictures come through the
 * image library from ApplicationData, and its download callbacks update the icon and are forwarded
 * to the DefinesSpeakerViewHandler.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Speaker cell view: image (or monogram), name, title and organization
 */
public class DefinesSpeakerView extends DefinesImageView implements DownloadLibraryHandler {

    /**
     * View IDs are set in BuildView and found again by findViewById in BuildViewFromTags, so each
     * must stay distinct within one row. Only ICON_IMG_VIEW is visible outside this class.
     */
    static final int ICON_IMG_VIEW = 101;
    private static final int BG_IMG_VIEW = 100;
    private static final int ICON_IMG_FG_VIEW = 105;
    private static final int NAME_TEXT_VIEW = 102;
    private static final int TITLE_TEXT_VIEW = 103;
    private static final int ORG_TEXT_VIEW = 104;
    private static final int MONOGRAM_VIEW = 10100;

    private String first = ""; // first name
    private String last = ""; // last name
    private String name = ""; // full name (first last)
    private String title = "";  // title (ex: programmer)
    private String subTitle = "";  // organization (ex: company name)
    /**
     * The message, note and like flags only set the starting visibility of the mini icons in
     * BuildView. Later changes need SetMiniIcon on the built row.
     */
    private boolean message = false;
    private boolean note = false;
    private boolean like = false;

    /**
     * This is the URL last passed to BuildIconImageView. The download callbacks pass it to the
     * DefinesImageView helpers together with the URL that finished.
     */
    private String url = "";
    private ImageView bgIv = null;      // background image
    private ImageView iconIv = null;    // icon image
    private LinearLayout horLayout = null;
    private String iconImg = "";
    private String iconImgFg = "";
    private TextView nameTv = null;
    private TextView titleTv = null;
    private TextView subtitleTv = null;
    private DownloadLibrary imageLibrary = null;
    /**
     * Resolved from defaultSpeakerImgStr each time BuildIconImageView runs, and used as the
     * placeholder and failure image for the icon.
     */
    private int defaultSpeakerImgRes = 0;
    private String defaultSpeakerImgStr = ""; // name of the default speaker drawable

    /**
     * When true, BuildViewFromTags shows the picture only if the library already holds it locally,
     * and shows the monogram otherwise.
     */
    private boolean bMonogram = false;
    private DefinesSpeakerViewHandler handler = null;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Sizes in dp, converted by EPUtility.DP only inside BuildView, so changing them after the
     * build does not resize an existing row.
     */
    private int iconWidth = 70;
    private int iconHeight = 85;

    public DefinesSpeakerView(Context context, DefinesSpeakerViewHandler speakerHandler)
    {
        super(context, null);

        this.handler = speakerHandler;

        // The library is fetched here so the download callbacks have it even if BuildViewFromTags
        // never runs its monogram branch.
        imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);

        // Picks the default picture to match the theme: "default_speaker" on a white background,
        // "default_speaker_w" otherwise. Color.parseColor throws IllegalArgumentException if the
        // configured color string cannot be parsed.
        defaultSpeakerImgStr = "default_speaker_w";

        if(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == Color.WHITE) // white background
        {
            defaultSpeakerImgStr = "default_speaker";
        }
    }

    public void SetParameters(String firstName, String lastName, String title, String org,
                              boolean bNote, boolean bLike, boolean bMessage)
    {
        this.first = firstName;
        this.last = lastName;
        // The full name is built from the untrimmed parts, and SetName then trims it. For example,
        // "Ann" with an empty last name gives "Ann " and is stored as "Ann".
        SetName(first + " " + last);

        SetTitle(title);
        SetSubTitle(org);
        // These flags must be set before BuildView to affect the mini icons.
        this.message = bMessage;
        this.note = bNote;
        this.like = bLike;
    }

    public void SetMonogram(boolean bMonogram)
    {
        this.bMonogram = bMonogram;
    }

    /**
     * An empty string means no overlay image view is created in BuildView. Subclasses return a
     * drawable name to add one.
     */
    protected String GetCellBackground()
    {
        return "";
    }

    public void SetName(String name)
    {
        // A null argument leaves the previous value unchanged instead of clearing it; the same
        // holds for each setter below.
        if(name != null)
            this.name = name.trim();
    }

    public void SetFirstName(String first)
    {
        if(first != null)
            this.first = first.trim();
    }

    public void SetLastName(String last)
    {
        if(last != null)
            this.last = last.trim();
    }

    public void SetTitle(String title)
    {
        if(title != null)
            this.title = title.trim();
    }

    public void SetSubTitle(String org)
    {
        if(org != null)
            this.subTitle = org.trim();
    }

    protected void SetIconImage(String iconImg)
    {
        if(iconImg != null)
            this.iconImg = iconImg;
    }

    protected void SetForegroundDrawable(String iconImgFg)
    {
        if(iconImgFg != null)
            this.iconImgFg = iconImgFg;
    }

    public static void SetMiniIcon(View view, boolean visible, String tag)
    {
        // Looks the icon up by the tag given in AddMiniIcon ("newmsg", "msg", "like" or "note").
        // It does nothing if the row has no view with that tag.
        ImageView iconIv = (ImageView) view.findViewWithTag(tag);
        if(iconIv != null)
        {
            if(visible)
                iconIv.setVisibility(View.VISIBLE);
            else
                iconIv.setVisibility(View.INVISIBLE);
        }
    }

    public ImageView AddMiniIcon(Context context, LinearLayout verLayout, String img, String tag, boolean visible)
    {
        ImageView iconIv = new ImageView(context);

        iconIv.setBackgroundColor(Color.CYAN); // cyan dummy bg color
        iconIv.setTag(tag);

        if(visible)
            iconIv.setVisibility(View.VISIBLE);
        else
            iconIv.setVisibility(View.INVISIBLE);

        // Each mini icon is an 18 dp square with 3 dp right padding, so four of them fit in the
        // 120 dp strip built in BuildView.
        int width = EPUtility.DP(18);
        iconIv.setLayoutParams(new ViewGroup.LayoutParams(width, width));
        iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconIv.setBackgroundColor(Color.TRANSPARENT);
        iconIv.setPadding(0, 0, EPUtility.DP(3), 0);

        // The image is loaded by drawable name through ApplicationData.GetBitmap.
        iconIv.setImageBitmap(ApplicationData.GetBitmap(img, context));

        verLayout.addView(iconIv);

        return iconIv;
    }

    protected ImageView BuildIconImageView(Context context, ImageView iconIv, String url)
    {
        // The URL is stored before loading so that a later download callback for it can be matched
        // to this icon.
        this.url = url;

        iconIv.setBackgroundColor(Color.TRANSPARENT);
        this.defaultSpeakerImgRes = ApplicationData.GetDrawableResource(this.defaultSpeakerImgStr, context);
        DefinesImageView defImg = new DefinesImageView();
        // This object is passed as the download handler, so an image that is not yet local arrives
        // later through DownloadLibraryUpdate or DownloadLibraryUpdateFailed. A failed build is
        // only logged, and only when EP_DEBUG is on.
        if(!defImg.BuildImageView(context, url, iconIv, this.storeImages, this.defaultSpeakerImgRes, null, this, false) && ApplicationData.EP_DEBUG)
            Log.e("DefinesSpeakerView", "BuildIconImageView:BuildImageView Failed "+ url);

        return iconIv;
    }

    protected ImageView CreateIconImage(Context context, String path)
    {
        ImageView iconIv = new ImageView(context);
        BuildIconImageView(context, iconIv, path);

        return iconIv;
    }

    public View BuildViewFromTags(Context context, View view)
    {
        ImageView bgIv = (ImageView) view.findViewById(BG_IMG_VIEW);
        if(bgIv != null)
        {
            // This view exists only when GetCellBackground was non-empty during BuildView.
            int bgIvRes = ApplicationData.GetDrawableResource(GetCellBackground(), context);
            bgIv.setImageResource(bgIvRes);
        }

        if(bMonogram)
        {
            // The library is fetched again so this branch still works after Destroy has cleared
            // the field.
            imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
            DownloadLibraryItem item = imageLibrary.GetItem(iconImg);
            // The picture is shown only when the library already holds the file locally. The
            // monogram view is then hidden.
            if(item != null && item.GetLocal()){
                ImageView iconIv = (ImageView) view.findViewById(ICON_IMG_VIEW);
                if(iconIv != null)
                {
                    iconIv.setVisibility(View.VISIBLE);
                    try
                    {
                        // Out-of-memory errors from image decoding are caught so the rest of the
                        // row (texts, badge) is still filled.
                        iconIv.setImageResource(defaultSpeakerImgRes);
                        BuildIconImageView(context, iconIv, iconImg);
                        iconIv.setScaleType(scaleType);
                    }catch (OutOfMemoryError e)
                    {
                        if(ApplicationData.EP_DEBUG)
                        Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
                    }catch (Exception e)
                    {
                        if(ApplicationData.EP_DEBUG)
                        Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
                    }
                }
                View mv = view.findViewById(MONOGRAM_VIEW);
                if(mv != null)
                    mv.setVisibility(View.GONE);
            }else
            {
                // Queues the picture for download so a later rebuild can show it. An empty name is
                // not queued.
                if(iconImg.length() > 0)
                    imageLibrary.AddItem(iconImg);

                View mv = view.findViewById(MONOGRAM_VIEW);
                if(mv != null)
                {
                    // A separate DefinesMonogramView fills the existing monogram view from the
                    // first and last name, and the picture view is hidden so the two never show
                    // together.
                    DefinesMonogramView dmv = new DefinesMonogramView(context);
                    dmv.SetName(first, last);
                    dmv.BuildViewFromTags(mv);
                }
                ImageView iconIv = (ImageView) view.findViewById(ICON_IMG_VIEW);
                if(iconIv != null)
                {
                    iconIv.setVisibility(View.GONE);
                }
            }
        }else
        {
            // Without monogram mode, the icon is always loaded, and the default picture stands in
            // until the download finishes.
            ImageView iconIv = (ImageView) view.findViewById(ICON_IMG_VIEW);
            if(iconIv != null)
            {
                try
                {
                    iconIv.setImageResource(defaultSpeakerImgRes);
                    BuildIconImageView(context, iconIv, iconImg);
                    iconIv.setScaleType(scaleType);
                }catch (OutOfMemoryError e)
                {
                    if(ApplicationData.EP_DEBUG)
                    Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
                }catch (Exception e)
                {
                    if(ApplicationData.EP_DEBUG)
                    Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
                }
            }
        }

        ImageView iconIvFg = (ImageView) view.findViewById(ICON_IMG_FG_VIEW);
        if(iconIvFg != null)
        {
            try
            {
                // The badge image is read from the app's assets under "images/". The view exists
                // only if iconImgFg was non-empty during BuildView.
                iconIvFg.setImageBitmap(ApplicationData.GetBitmapFromAssetImages("images/" + iconImgFg, context));
            }catch (OutOfMemoryError e)
            {
                if(ApplicationData.EP_DEBUG)
                Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
            }catch (Exception e)
            {
                if(ApplicationData.EP_DEBUG)
                Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
            }
        }

        // Each text view is optional, so this method also fills rows that lack some of the IDs.
        TextView nameTv = (TextView) view.findViewById(NAME_TEXT_VIEW);
        if(nameTv != null)
        {
            nameTv.setText(name);
        }

        TextView titleTv = (TextView) view.findViewById(TITLE_TEXT_VIEW);
        if(titleTv != null)
        {
            titleTv.setText(title);
        }

        TextView subTv = (TextView) view.findViewById(ORG_TEXT_VIEW);
        if(subTv != null)
        {
            subTv.setText(subTitle);
        }

        return view;
    }

    @Override
    public View BuildView(Context context)
    {
        // With the default 70x85 dp icon, the icon sits centered in an 80x95 dp box, and that 95
        // dp also sets the row height.
        int iconImgWidth = EPUtility.DP(iconWidth);
        int iconLlImgWidth = EPUtility.DP(80);
        int iconImgHeight = EPUtility.DP(iconHeight);
        int iconLlImgHeight = EPUtility.DP(95);

        int iconImgWidthMini = EPUtility.DP(30);
        int iconImgHeightMini = EPUtility.DP(30);

        int padding = EPUtility.DP(3);

        // Children of this RelativeLayout have no position rules, so they stack from the top-left.
        // Later children draw on top: the icon first, then the badge, then the overlay image.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setMinimumWidth(iconLlImgWidth);
        layout.setMinimumHeight(iconLlImgHeight);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if(!GetCellBackground().equals(""))
        {
            bgIv = new ImageView(context);
            bgIv.setId(BG_IMG_VIEW);
        }

        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setLayoutParams(new ViewGroup.LayoutParams(iconLlImgWidth, iconLlImgHeight));
        iconLayout.setBackgroundColor(Color.TRANSPARENT);
        iconLayout.setGravity(Gravity.CENTER);

        ImageView iconIv = new ImageView(context);
        iconIv.setMinimumWidth(iconImgWidth);
        iconIv.setMinimumHeight(iconImgHeight);
        iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconImgWidth, iconImgHeight));
        iconIv.setId(ICON_IMG_VIEW);
        iconIv.setScaleType(scaleType);
        // A tap on the picture is reported to the handler. A null handler would throw here,
        // because it is not checked as it is in the download callbacks.
        iconIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handler.OnDefinesSpeakerImageClick();
            }
        });
        iconLayout.addView(iconIv);
        // Kept for ReuseView, Refresh and the download callbacks, which update the icon without
        // looking it up again.
        this.iconIv = iconIv;
        //monogram view
        DefinesMonogramView dmv = new DefinesMonogramView(context);
        // The monogram view is created hidden, and BuildViewFromTags decides whether it is filled.
        View mv = dmv.BuildView(context);
        mv.setId(MONOGRAM_VIEW);
        mv.setVisibility(View.GONE);
        iconLayout.addView(mv);

        layout.addView(iconLayout);

        if(!iconImgFg.equals(""))
        {
            // fg view
            iconLayout = new LinearLayout(context);
            // The badge box uses the icon height, not the box height, and right/bottom gravity, so
            // a 30 dp badge sits over the icon's lower-right corner.
            iconLayout.setLayoutParams(new ViewGroup.LayoutParams(iconLlImgWidth, iconImgHeight));
            iconLayout.setPadding(0, 0, padding, padding);
            iconLayout.setBackgroundColor(Color.TRANSPARENT);
            iconLayout.setGravity(Gravity.RIGHT|Gravity.BOTTOM);

            iconIv = new ImageView(context);
            iconIv.setMinimumWidth(iconImgWidthMini);
            iconIv.setMinimumHeight(iconImgHeightMini);
            iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconImgWidthMini, iconImgHeightMini));
            iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconIv.setId(ICON_IMG_FG_VIEW);
            iconLayout.addView(iconIv);

            layout.addView(iconLayout);
        }

        if(!GetCellBackground().equals(""))
        {
            layout.addView(bgIv);
        }

        horLayout = new LinearLayout(context);
        horLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The tag stores this object on the row, so code holding only the row view can get its
        // DefinesSpeakerView back through getTag.
        horLayout.setTag(this);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, iconLlImgHeight));

        LinearLayout verLayout = new LinearLayout(context);
        verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        verLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLayout = new LinearLayout(context);
        // The weight lets the name take the width beside the fixed 120 dp mini icon strip, and the
        // name is ellipsized when too long.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);

        nameTv = new TextView(context);
        nameTv.setPadding(0, EPUtility.DP(5), padding, padding);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
        nameTv.setText(name);
        nameTv.setId(NAME_TEXT_VIEW);
        nameTv.setBackgroundColor(Color.TRANSPARENT);
        nameTv.setSingleLine();
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleLayout.addView(nameTv);

        titleTv = new TextView(context);
        titleTv.setPadding(0, 0, padding, 0);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTv.setTextColor(Color.GRAY);
        titleTv.setText(title);
        titleTv.setId(TITLE_TEXT_VIEW);
        titleTv.setSingleLine();
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subtitleTv = new TextView(context);
        subtitleTv.setPadding(0, 0, padding, padding);
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleTv.setTextColor(Color.GRAY);
        subtitleTv.setText(subTitle);
        subtitleTv.setId(ORG_TEXT_VIEW);
        subtitleTv.setSingleLine();
        subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout hl = new LinearLayout(context);
        hl.setGravity(Gravity.LEFT);
        hl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hl.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout miniLayout = new LinearLayout(context);
        miniLayout.setGravity(Gravity.RIGHT);
        miniLayout.setPadding(0, padding, 0, 0);
        miniLayout.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(120), LinearLayout.LayoutParams.WRAP_CONTENT));
        miniLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Both message icons start with the same flag. Callers switch them separately later with
        // SetMiniIcon by tag.
        AddMiniIcon(context, miniLayout, "mini_messagenew", "newmsg", message);
        AddMiniIcon(context, miniLayout, "mini_message", "msg", message);
        AddMiniIcon(context, miniLayout, "mini_star", "like", like);
        AddMiniIcon(context, miniLayout, "mini_note", "note", note);

        hl.addView(titleLayout);
        hl.addView(miniLayout);
        verLayout.addView(hl);
        verLayout.addView(titleTv);
        verLayout.addView(subtitleTv);

        horLayout.addView(layout);
        horLayout.addView(verLayout);

        // The new views are filled through the same ID lookups used for existing rows, so building
        // and refilling share one path.
        return BuildViewFromTags(context, horLayout);
    }

    /**
     * Refills the views kept from BuildView with the current data. It needs a prior BuildView and
     * no Destroy in between, or the null fields throw NullPointerException. Unlike
     * BuildViewFromTags, it ignores monogram mode and the badge.
     */
    public View ReuseView(Context context)
    {
        BuildIconImageView(context, iconIv, iconImg);
        nameTv.setText(name);
        titleTv.setText(title);
        subtitleTv.setText(subTitle);

        return horLayout;
    }

    @Override
    public void DownloadLibraryUpdate(Context context, String updateUrl)
    {
        // The shared helper receives both the stored URL and the finished one, and updates iconIv;
        // the handler is told afterwards in either case.
        DefinesImageView.DownloadLibraryUpdate(url, updateUrl, iconIv, imageLibrary, this);

        if(handler != null)
        {
            handler.OnDefinesSpeakerViewUpdate(updateUrl);
        }
    }

    public void DownloadLibraryUpdateFailed(String updateUrl)
    {
        // On failure, the helper gets the default picture resource for the icon.
        DefinesImageView.DownloadLibraryUpdateFailed(url, updateUrl, iconIv, this.defaultSpeakerImgRes, imageLibrary, this);

        if(handler != null)
        {
            handler.OnDefinesSpeakerViewUpdateFailed(updateUrl);
        }
    }

    /**
     * Download progress is ignored.
     */
    @Override
    public void DownloadLibraryUpdatePercent(String updateUrl, int percent)
    {
    }


    /**
     * Drops the view and library references. After this, ReuseView and Refresh would throw until
     * BuildView runs again.
     */
    public void Destroy()
    {
        bgIv = null;
        iconIv = null;
        horLayout = null;
        nameTv = null;
        titleTv = null;
        subtitleTv = null;
        imageLibrary = null;
    }

    public void SetScaleType(ImageView.ScaleType st)
    {
        // Read in BuildView and BuildViewFromTags, so it takes effect on the next build or refill.
        scaleType = st;
    }

    public void Refresh()
    {
        // iconIv is not null-checked and needs BuildView first. bgIv may be null because it only
        // exists when GetCellBackground is non-empty.
        iconIv.invalidate();
        if(bgIv != null)
            bgIv.invalidate();
    }
}
